/*
 * Three composable lambdas nest to form the app's root UI: appContent applies KhqTheme around
 * appSurface, appSurface fills the screen with a Surface in the khqColors background, and that
 * Surface hosts agreementGateOrNavGraph. The gate reads SessionStore.hasAgreed into remembered
 * state. When that state becomes true, recomposition replaces the gate with a NavHost rooted at
 * HOME. From HOME, seven callbacks each push one route, and every one of those screens returns
 * with popBackStack.
 */
package com.galnonex.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galnonex.app.data.SessionStore
import com.galnonex.app.ui.account.AccountScreen
import com.galnonex.app.ui.account.AgreementGate
import com.galnonex.app.ui.assist.CreditorAssistScreen
import com.galnonex.app.ui.debt.DebtLawsuitScreen
import com.galnonex.app.ui.feedback.FeedbackScreen
import com.galnonex.app.ui.hearing.HearingSimScreen
import com.galnonex.app.ui.home.HomeScreen
import com.galnonex.app.ui.lawyer.LawyerAssistScreen
import com.galnonex.app.ui.nav.Routes
import com.galnonex.app.ui.templates.TemplatesScreen
import com.galnonex.app.ui.theme.KhqTheme
import com.galnonex.app.ui.theme.khqColors

// Shows the agreement gate until the user agrees, then the app's navigation graph.
internal val agreementGateOrNavGraph: @Composable () -> Unit = @Composable {
    Box(
        modifier = Modifier.fillMaxSize().safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        val ctx = LocalContext.current
        // remember keeps this state across recompositions, so hasAgreed is read only on the first
        // composition. After activity recreation the value is lost and SessionStore is read again.
        // Because it is a MutableState, the write in onAgreed triggers recomposition.
        val agreed = remember { mutableStateOf(SessionStore.hasAgreed(ctx)) }
        if (!agreed.value) {
            // This lambda only sets the local state to true, which removes the gate on the next
            // recomposition. It writes nothing to SessionStore itself.
            AgreementGate(
                onAgreed = {
                    agreed.value = true
                },
            )
        } else {
            // The controller is created only in the agreed branch, so no back stack exists until
            // the gate is passed.
            val nav = rememberNavController()
            NavHost(navController = nav, startDestination = Routes.HOME) {
                composable(Routes.HOME) {
                    // Each callback pushes its route on top of HOME, so HOME remains the root of
                    // the stack.
                    HomeScreen(
                        onDebtLawsuit = { nav.navigate(Routes.DEBT_LAWSUIT) },
                        onLawyer = { nav.navigate(Routes.LAWYER_ASSIST) },
                        onHearing = { nav.navigate(Routes.HEARING_SIM) },
                        onTemplates = { nav.navigate(Routes.TEMPLATES) },
                        onCreditorAssist = { nav.navigate(Routes.CREDITOR_ASSIST) },
                        onAccount = { nav.navigate(Routes.ACCOUNT) },
                        onFeedback = { nav.navigate(Routes.FEEDBACK) },
                    )
                }
                composable(Routes.DEBT_LAWSUIT) {
                    // Popping from a screen opened from HOME returns to HOME.
                    DebtLawsuitScreen(onBack = { nav.popBackStack() })
                }
                composable(Routes.LAWYER_ASSIST) {
                    LawyerAssistScreen(onBack = { nav.popBackStack() })
                }
                composable(Routes.HEARING_SIM) {
                    HearingSimScreen(onBack = { nav.popBackStack() })
                }
                composable(Routes.TEMPLATES) {
                    TemplatesScreen(onBack = { nav.popBackStack() })
                }
                composable(Routes.CREDITOR_ASSIST) {
                    CreditorAssistScreen(onBack = { nav.popBackStack() })
                }
                composable(Routes.ACCOUNT) {
                    AccountScreen(onBack = { nav.popBackStack() })
                }
                composable(Routes.FEEDBACK) {
                    FeedbackScreen(onBack = { nav.popBackStack() })
                }
            }
        }
    }
}

/**
 * appContent passes this lambda to KhqTheme, so the background color and everything below it
 * render inside that theme.
 */
internal val appSurface: @Composable () -> Unit = @Composable {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = khqColors.background,
        content = agreementGateOrNavGraph,
    )
}

/**
 * This is the outermost lambda: theme, then surface, then gate or navigation.
 */
internal val appContent: @Composable () -> Unit = @Composable {
    KhqTheme(content = appSurface)
}
