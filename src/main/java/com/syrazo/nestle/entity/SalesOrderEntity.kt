package com.syrazo.nestle.entity

/**
 * 会员已支付订单, the rows have the member order shape.
 */
class SalesOrderEntity : BasePageEntity<OrderListEntity.Item>()
