/*
 * Checks EntitlementGate against the in-memory ops backend that StubEnv provides. The docs-export
 * check follows the server's paywall flag first and then the user's credit. Consuming a credit
 * lowers both the server count and the SessionStore copy. When the backend cannot answer,
 * consumeDocs still decrements the locally stored count.
 */
package com.galnonex.app.data

import com.galnonex.app.StubEnv
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The paywall rules that 写起诉材料's export and the AI review rest on. */
@RunWith(RobolectricTestRunner::class)
class EntitlementGateTest {
    @get:Rule val env = StubEnv(connected = true)

    @Test
    fun paywallFlagsCreditsVipAndLocalFallback() = runBlocking {
        val ctx = env.ctx
        env.ops.paywallDocs = false
        assertEquals(EntitlementGate.Check(true, "paywall_off"), EntitlementGate.checkDocsExport(ctx))
        env.ops.paywallDocs = true
        assertEquals(EntitlementGate.Check(false, "need_pay"), EntitlementGate.checkDocsExport(ctx))

        val user = env.ops.user(SessionStore.token(ctx))!!
        user.docs = 1
        assertEquals(EntitlementGate.Check(true, "credit"), EntitlementGate.checkDocsExport(ctx))
        EntitlementGate.consumeDocs(ctx)
        assertEquals(0, user.docs)
        assertEquals(0, SessionStore.docsCredits(ctx))

        user.vipUntil = LocalDate.now().plusDays(30).toString()
        // With vipUntil 30 days ahead and no AI credits, checkAi still passes, and its reason
        // reads "credit" just as for a counted credit.
        assertEquals(EntitlementGate.Check(true, "credit"), EntitlementGate.checkAi(ctx))

        // the backend fails: consume falls back to the local count
        SessionStore.updateEntitlement(ctx, 2, 0, "")
        // Adding /gone makes every backend call hit an unknown path. The local count, set to 2
        // just above, can therefore only drop to 1 through the local fallback.
        OpsClient.baseUrl = env.ops.url + "/gone"
        EntitlementGate.consumeDocs(ctx)
        assertEquals(1, SessionStore.docsCredits(ctx))
    }
}
