/*
 * Gives each step of the debt wizard a fixed integer, consecutive from START at 0 to GOD at 13.
 */
package com.galnonex.app.ui.debt

internal object WizardStep {
    const val START = 0
    const val CREDITOR = 1
    const val CREDITOR_ID = 2
    const val DEBTOR = 3
    const val DEBTOR_ID = 4
    const val AMOUNT = 5
    const val TERMS = 6
    const val WHEN = 7
    const val EVIDENCE = 8
    const val DEMAND = 9
    const val ADDRESS = 10
    const val INSIGHT = 11
    const val DOCS = 12
    const val GOD = 13
}
