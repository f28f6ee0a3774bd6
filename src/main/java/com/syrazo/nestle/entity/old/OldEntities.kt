/*
 * Names the old system's entity types as aliases of the current ones, so code written for the
 * current entities also accepts the old data.
 */
package com.syrazo.nestle.entity.old

import com.syrazo.nestle.entity.AfterListEntity
import com.syrazo.nestle.entity.EarningsInfoEntity
import com.syrazo.nestle.entity.OrderInfoEntity
import com.syrazo.nestle.entity.OrderListEntity
import com.syrazo.nestle.entity.WithdrawHistoryEntity
import com.syrazo.nestle.entity.WithdrawOrderEntity

/*
 * 旧系统的数据, 与新系统同样的结构
 */
typealias OldAfterOrderListEntity = AfterListEntity
typealias OldOrderListEntity = OrderListEntity
typealias OldOrderDetailEntity = OrderInfoEntity
typealias OldMoneyHistoryEntity = WithdrawHistoryEntity
typealias OldMoneyOrderEntity = WithdrawOrderEntity
typealias OldEarningsInfoEntity = EarningsInfoEntity
