package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

/**
 * One row of the coin shop. type: 1 section title, 2 coin package (id is its sku), 3 rate the
 * app, 4 watch a rewarded video. num is the coins it gives, price the package price.
 */
data class AddCoinModel(
    val type: Int,
    val title: String,
    val btn: String,
    val num: Int,
    val price: Int,
    val id: String
) : Serializable
