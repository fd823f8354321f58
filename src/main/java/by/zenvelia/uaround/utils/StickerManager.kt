/*
 * Builds the sticker picker's list and maps sticker ids to drawable resources.
 * getAllStickerListForAdapter returns header rows and Sticker rows in display order.
 * getStickerByMessageValue turns a sticker id back into an image. The ids 1 to 20 placed in the
 * list are the same ones the mapping resolves, so adding a sticker means changing both functions.
 */
package by.zenvelia.uaround.utils

import android.content.Context

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.Sticker
import by.zenvelia.uaround.entity.StickerTableHeader

object StickerManager {


    /**
     * Returns MutableList<Any> so headers and stickers can share one list. Each StickerTableHeader
     * is followed by the ten stickers of its group, and the header's second text comes from a
     * string resource.
     */
    fun getAllStickerListForAdapter(ctx: Context) : MutableList<Any>{
        val arr = arrayListOf<Any>()

        // First group: ids 1 to 10, each tagged STICKER_50.
        arr.add(StickerTableHeader(ctx.getString(R.string.sticker_default), ctx.getString(R.string.ftyCoins)))
        arr.add(Sticker(1, Enums.OPERATION.STICKER_50))
        arr.add(Sticker(2, Enums.OPERATION.STICKER_50))
        arr.add(Sticker(3, Enums.OPERATION.STICKER_50))
        arr.add(Sticker(4, Enums.OPERATION.STICKER_50))
        arr.add(Sticker(5, Enums.OPERATION.STICKER_50))
        arr.add(Sticker(6, Enums.OPERATION.STICKER_50))
        arr.add(Sticker(7, Enums.OPERATION.STICKER_50))
        arr.add(Sticker(8, Enums.OPERATION.STICKER_50))
        arr.add(Sticker(9, Enums.OPERATION.STICKER_50))
        arr.add(Sticker(10, Enums.OPERATION.STICKER_50))

        // Second group: ids 11 to 20, tagged STICKER_150. Ids continue on from the first group, so
        // an id alone is enough to find a sticker's image.
        arr.add(StickerTableHeader(ctx.getString(R.string.sticker_vip), ctx.getString(R.string.hftyCoins)))
        arr.add(Sticker(11, Enums.OPERATION.STICKER_150))
        arr.add(Sticker(12, Enums.OPERATION.STICKER_150))
        arr.add(Sticker(13, Enums.OPERATION.STICKER_150))
        arr.add(Sticker(14, Enums.OPERATION.STICKER_150))
        arr.add(Sticker(15, Enums.OPERATION.STICKER_150))
        arr.add(Sticker(16, Enums.OPERATION.STICKER_150))
        arr.add(Sticker(17, Enums.OPERATION.STICKER_150))
        arr.add(Sticker(18, Enums.OPERATION.STICKER_150))
        arr.add(Sticker(19, Enums.OPERATION.STICKER_150))
        arr.add(Sticker(20, Enums.OPERATION.STICKER_150))

        return arr
    }

    /**
     * Any id outside 1..20, including 0 or negative values, falls through to sticker_21, so an
     * unknown id still yields an image.
     */
    fun getStickerByMessageValue(stickerId: Int): Int = when (stickerId) {

        1 -> R.drawable.sticker_1
        2 -> R.drawable.sticker_2
        3 -> R.drawable.sticker_3
        4 -> R.drawable.sticker_4
        5 -> R.drawable.sticker_5
        6 -> R.drawable.sticker_6
        7 -> R.drawable.sticker_7
        8 -> R.drawable.sticker_8
        9 -> R.drawable.sticker_9
        10 -> R.drawable.sticker_10
        11 -> R.drawable.sticker_11
        12 -> R.drawable.sticker_12
        13 -> R.drawable.sticker_13
        14 -> R.drawable.sticker_14
        15 -> R.drawable.sticker_15
        16 -> R.drawable.sticker_16
        17 -> R.drawable.sticker_17
        18 -> R.drawable.sticker_18
        19 -> R.drawable.sticker_19
        20 -> R.drawable.sticker_20
        else -> R.drawable.sticker_21
    }
}
