/*
 * Central set of route name constants; all eight values are distinct, so each one can serve as a
 * unique destination key.
 */
package com.galnonex.app.ui.nav

object Routes {
    const val HOME = "home"
    const val CREDITOR_ASSIST = "creditor_assist"
    const val TEMPLATES = "templates"
    const val LAWYER_ASSIST = "lawyer_assist"
    const val DEBT_LAWSUIT = "debt_lawsuit"
    const val HEARING_SIM = "hearing_sim"
    const val ACCOUNT = "account"
    const val FEEDBACK = "feedback"
}
