package com.welnolio.cgw.bean.event

/**
 * Sent when a receiving address was added, changed or deleted.
 */
class UserAddressChangeEvent
