package com.obteria.com.vanek_core.model.login

/**
 * Body of POST auth/login/email-password. email is the contract id and password its PIN;
 * deviceClass tells the kind of device (2 phone, 7 Fire TV, 11 TV).
 */
data class EmailLoginInfo(
    val email: String,
    val password: String,
    val worldId: String,
    val deviceName: String,
    val deviceClass: Int
)
