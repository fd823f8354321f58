/*
 * Screen-level actions for paid features and navigation: buying crypto access, confirming sticker
 * prices, paying for and sending a referral invite, and opening the coin purchase or transfer
 * screens. The paid flows share one order of steps: a confirmation where needed, then
 * profileHelper.makePayment, then on success a local update or a chat message. Payment errors with
 * code 400 or 4200 lead to a second dialog whose confirm calls notEnoughCoins, which opens
 * CoinsActivity.
 */
@file:JvmName("VersionControllerKt")

package by.zenvelia.uaround.flawor

import android.content.Context

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.beans.User
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.entity.Sticker
import by.zenvelia.uaround.entity.message.BodyReferral
import by.zenvelia.uaround.entity.purchases.CryptoPurchase
import by.zenvelia.uaround.entity.purchases.ReferralPurchase
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.TransactionResponse
import by.zenvelia.uaround.ui.activity.CoinsActivity
import by.zenvelia.uaround.ui.activity.TransferActivity
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.ui.activity.abstr.ChatBaseActivity
import by.zenvelia.uaround.ui.dialog.confirm.ConfirmDialogPattern
import by.zenvelia.uaround.ui.dialog.confirm.CryptoBuyDialog
import by.zenvelia.uaround.ui.fragment.RegistrationStart
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.MyLittleCrypter
import by.zenvelia.uaround.utils.SharedPreference
import by.zenvelia.uaround.view.ChatSender

fun Context.onProfileCreated() {
    RegistrationStart.startActivity(this)
}

/**
 * Nothing is charged until the user confirms the CryptoBuyDialog, and cancelling does nothing.
 */
fun BaseActivity.enableCrypto(objectID: String, password: String, profileHelper: ProfileHelper) {
    CryptoBuyDialog(this.context, object : ConfirmDialogOptionSelected {
        override fun onConfirm(vararg obj: Any) {
            profileHelper.makePayment(CryptoPurchase().body, object : Callback<TransactionResponse> {
                override fun onSuccess(result: TransactionResponse) {
                    // The balance and the key are updated before finish(), so both are in place
                    // when the activity closes. The key is stored only after a successful payment.
                    profileHelper.concatBalance(Enums.OPERATION.CRYPTO.value)
                    MyLittleCrypter.getInstance().addKey(objectID, password)
                    finish()
                }

                override fun onError(throwable: ExceptionWrapper) {
                    // Only codes 400 and 4200 get the buy-coins prompt, and any other error gets
                    // no response here.
                    if (throwable.code == 400 || throwable.code == 4200) {
                        val confirm = ConfirmDialogPattern(context, getString(R.string.need_coins_desc), getString(R.string.buy), getString(R.string.cancel),
                            object : ConfirmDialogOptionSelected {
                                override fun onConfirm(vararg obj: Any) {
                                    notEnoughCoins()
                                }

                                override fun onCancel() {}
                            }
                        )
                        confirm.show()
                    }
                }
            })
        }

        override fun onCancel() {}
    }).show()
}

fun BaseActivity.notEnoughCoins() { CoinsActivity.startActivity(this) }

fun BaseActivity.stickerSelected(sticker: Sticker, success: (() -> Unit)) {
    // Only STICKER_50 and STICKER_150 set a price text. A null or other operation leaves cost
    // null, and the message then shows no price.
    var cost: String? = null
    sticker.operation?.run {
         when (this) {
            Enums.OPERATION.STICKER_50 -> cost = getString(R.string.ftyCoins)
            Enums.OPERATION.STICKER_150 -> cost = getString(R.string.hftyCoins)
            else -> {}
        }
    }
    // The message is the base text, plus a space and the price when cost is set. success runs only
    // when the user confirms.
    ConfirmDialogPattern(this, getString(R.string.sticker_cost_message) + (cost?.let { " $it" } ?: ""), getString(R.string.send), getString(R.string.cancel),
        object : ConfirmDialogOptionSelected {
            override fun onConfirm(vararg obj: Any) {
                success()
            }

            override fun onCancel() {}
        }
    ).show()
}

/**
 * Charges for the referral first and sends the chat message only on success, so a failed payment
 * sends nothing. The target is whatever ChatBaseActivity.currentChatObjectID holds at call time.
 */
fun BaseActivity.sendReferralInvite(chatSender: ChatSender, profileHelper: ProfileHelper) {
    profileHelper.makePayment(
        ReferralPurchase(ChatBaseActivity.currentChatObjectID, 500, true).body,
        object : Callback<TransactionResponse> {
            override fun onError(throwable: ExceptionWrapper) {
                // The same two codes as in enableCrypto lead to the buy-coins prompt, and other
                // errors are left unhandled here.
                if (throwable.code == 400 || throwable.code == 4200) {
                    val confirm = ConfirmDialogPattern(context,
                        getString(R.string.need_coins_desc), getString(R.string.buy), getString(R.string.cancel),
                        object : ConfirmDialogOptionSelected {
                            override fun onConfirm(vararg obj: Any) {
                                notEnoughCoins()
                            }

                            override fun onCancel() {}
                        }
                    )
                    confirm.show()
                }
            }

            override fun onSuccess(result: TransactionResponse) {
                // The transaction ID from the response goes into the message body, and it is
                // passed as null when result.data is null.
                chatSender.sendMessage(BodyReferral("transfer500", result.data?.transactionID, true).toJSON(), MessageUAround.CONTENT.REFERRAL)
            }
        })
}

/**
 * Two overloads open the transfer screen, one with a Profile and one with a User.
 */
fun Context.transferCoins(profile: Profile) { TransferActivity.startActivity(this, profile) }

fun Context.transferCoins(profile: User) { TransferActivity.startActivity(this, profile) }

/**
 * Returns 2 whatever the preferences hold.
 */
fun SharedPreference.getMenuDefaultItem(): Int = 2
