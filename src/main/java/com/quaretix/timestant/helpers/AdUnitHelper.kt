/*
 * Chooses the ad unit ID: getMainUnitID returns the test ID while the compile-time TEST_UNIT flag
 * is true, and the main ID otherwise.
 */
package com.quaretix.timestant.helpers

class AdUnitHelper
{
    companion object
    {
        const val TEST_UNIT = true

        const val MAIN_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
        const val TEST_UNIT_ID = "ca-app-pub-3940256099942544/6300978111"

        fun getMainUnitID(): String
        {
            return if (TEST_UNIT)
                TEST_UNIT_ID
            else
                MAIN_UNIT_ID
        }
    }
}
