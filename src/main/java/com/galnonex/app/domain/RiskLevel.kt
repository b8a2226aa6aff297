/*
 * Four risk grades, declared in order from LOW to CRITICAL.
 */
package com.galnonex.app.domain

enum class RiskLevel {
    LOW,
    MEDIUM,
    HIGH,
    CRITICAL,
}
