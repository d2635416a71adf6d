package com.obteria.com.vanek_core.viewmodel.mobile

import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.user.UserRepository

/**
 * Holder of the HTTP credentials (NetworkModule provides it). Nothing calls a member of it yet;
 * the stored session is restored by LaunchViewModel.
 */
class AuthorizationManager(
    private val userRepository: UserRepository,
    private val interceptor: CustomInterceptor
)
