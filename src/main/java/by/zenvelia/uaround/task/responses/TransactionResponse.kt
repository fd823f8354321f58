/*
 * Reply carrying one transaction, readable outside but assignable only within the class.
 */
package by.zenvelia.uaround.task.responses

import by.zenvelia.uaround.db.beans.Transaction

class TransactionResponse : BaseResponse() {

    var data: Transaction? = null
        private set

}
