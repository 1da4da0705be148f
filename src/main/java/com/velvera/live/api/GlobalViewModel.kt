/*
 * isStar reads the starred flag of a match.
 */
package com.velvera.live.api

import com.velvera.live.entity.Match

object GlobalViewModel {

    /**
     * Only a collect value of 1 counts; any other value is false.
     */
    fun isStar(match: Match): Boolean = match.collect == 1
}
