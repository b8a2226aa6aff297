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
import com.galnonex.app.ui.templates.TemplatesScreen
import com.galnonex.app.ui.theme.KhqTheme
import com.galnonex.app.ui.theme.khqColors

// Shows the agreement gate until the user agrees, then the app's navigation graph.
internal val lambda_1: @Composable () -> Unit = @Composable {
    // The insets apply only inside the Surface, which still fills the whole screen with the
    // background behind the system bars.
    Box(
        modifier = Modifier.fillMaxSize().safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        val ctx = LocalContext.current
        // The stored flag is read only when this block first enters composition; later changes to
        // SessionStore are not seen until it is composed afresh.
        val agreed = remember { mutableStateOf(SessionStore.hasAgreed(ctx)) }
        if (!agreed.value) {
            AgreementGate(
                onAgreed = {
                    agreed.value = true
                },
            )
        } else {
            // The controller exists only after agreement, so the back stack always starts at
            // "home" once the gate is passed.
            val nav = rememberNavController()
            // Each route string here must match the one passed to navigate; an unknown route makes
            // navigate throw.
            NavHost(navController = nav, startDestination = "home") {
                composable("home") {
                    HomeScreen(
                        onDebtLawsuit = { nav.navigate("debt_lawsuit") },
                        onLawyer = { nav.navigate("lawyer_assist") },
                        onHearing = { nav.navigate("hearing_sim") },
                        onTemplates = { nav.navigate("templates") },
                        onCreditorAssist = { nav.navigate("creditor_assist") },
                        onAccount = { nav.navigate("account") },
                        onFeedback = { nav.navigate("feedback") },
                    )
                }
                composable("debt_lawsuit") {
                    // Every screen is opened from home, so popping returns there.
                    DebtLawsuitScreen(onBack = { nav.popBackStack() })
                }
                composable("lawyer_assist") {
                    LawyerAssistScreen(onBack = { nav.popBackStack() })
                }
                composable("hearing_sim") {
                    HearingSimScreen(onBack = { nav.popBackStack() })
                }
                composable("templates") {
                    TemplatesScreen(onBack = { nav.popBackStack() })
                }
                composable("creditor_assist") {
                    CreditorAssistScreen(onBack = { nav.popBackStack() })
                }
                composable("account") {
                    AccountScreen(onBack = { nav.popBackStack() })
                }
                composable("feedback") {
                    FeedbackScreen(onBack = { nav.popBackStack() })
                }
            }
        }
    }
}

internal val lambda_2: @Composable () -> Unit = @Composable {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = khqColors.background,
        content = lambda_1,
    )
}

internal val lambda_3: @Composable () -> Unit = @Composable {
    // Outermost layer of the wrapping order: theme, then Surface, then the gate or navigation
    // graph.
    KhqTheme(content = lambda_2)
}
