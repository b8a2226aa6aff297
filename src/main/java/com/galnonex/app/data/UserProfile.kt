/*
 * Holds one user's account state: identity, credit balances, VIP expiry and permissions.
 */
package com.galnonex.app.data

data class UserProfile(
  val userId: Int,
  val phone: String,
  val guestId: String,
  val kind: String,
  val docsCredits: Int,
  val aiCredits: Int,
  val vipUntil: String,
  val canExportDocs: Boolean,
  val canUseAi: Boolean
)
