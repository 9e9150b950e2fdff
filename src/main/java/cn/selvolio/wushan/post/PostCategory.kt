/*
 * Lists the categories a user can post under, each tying a drawable icon to a display title and
 * subtitle.
 */
package cn.selvolio.wushan.post

import cn.selvolio.wushan.R

sealed class PostCategory(val icon: Int, val title: String, val subTitle: String) {
    companion object {
        /**
         * Fixed display order, which puts Car before Coupon, unlike the declaration order below.
         */
        val entries = listOf(
            Car,
            Coupon,
            House,
            Service,
            Agriculture,
            Text2Image,
        )
    }
    data object Coupon : PostCategory(R.drawable.activity, "图文", "新店开业、商家活动，优惠打折")
    data object Car : PostCategory(R.drawable.second_hand, "二手", "二手闲置")
    data object House : PostCategory(R.drawable.house, "房产", "房产租售")
    data object Service : PostCategory(R.drawable.city, "同城", "同城便民信息")
    data object Agriculture : PostCategory(R.drawable.agriculture, "农产品", "农产品、土特产")
    data object Text2Image : PostCategory(R.drawable.image_text, "发文字", "同城便民信息")
}
