#!/usr/bin/env bash
# Called by libs.xml with its build folder: unpacks the libraries copied into deps/ (their classes
# into classes/), then Debian's aapt makes R.java for the app and each library package (into r/)
# and the resource package resources.ap_ from src/main/res and the libraries' res.
set -euo pipefail
out=$1
mkdir -p "$out/classes" "$out/r" "$out/aar"
res=(-S src/main/res)
pkgs=()
for f in "$out"/deps/*; do
    case $f in
    *.jar) unzip -qo "$f" -d "$out/classes" ;;
    *.aar)
        d=$out/aar/$(basename "$f" .aar)
        unzip -qo "$f" -d "$d"
        unzip -qo "$d/classes.jar" -d "$out/classes"
        for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out/classes"; done
        if [ -d "$d/res" ]; then
            # aapt refuses a format on the framework attributes that constraintlayout redeclares.
            find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
                's/(<attr[^>]*) format="[^"]*"([^>]*name="android:)/\1\2/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
            res+=(-S "$d/res")
        fi
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)") ;;
    esac
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${res[@]}"
