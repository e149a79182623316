package com.welnolio.cgw.bean.event

/**
 * Sent when the logged-in user or the user's data changes.
 */
class UserInfoChangeEvent
