/*
 * A single callback that receives the chosen Enums.OPTION value.
 */
package by.zenvelia.uaround.interfaces

import by.zenvelia.uaround.utils.Enums

interface IOnOptionClick {
    fun onOptionClick(option: Enums.OPTION)
}
