package com.velvivan.signature.fast.loginAndVip.model

//用户信息刷新
class UserRefreshEvent
