/*
 * Keeps one process-wide wallet password state in a shared instance; getPassword_state reads that
 * same field.
 */
package org.welnovel.ui.wallet.model

class WalletManager {

    /** 1 when a wallet password is set. */
    var passwordState = 0

    fun getPassword_state(): Int {
        return passwordState
    }

    companion object {
        private val instance = WalletManager()

        fun getInstance(): WalletManager {
            return instance
        }
    }
}
