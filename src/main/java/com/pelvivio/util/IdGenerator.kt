package com.pelvivio.util

import java.security.SecureRandom
import java.util.UUID
import kotlin.random.asKotlinRandom

object IdGenerator {
    fun generateId(): String = UUID.randomUUID().toString()
    
    fun generateInviteCode(): String {
        val letters = "ABCDEFGHJKLMNPQRSTUVWXYZ"
        val numbers = "0123456789"
        val random = SecureRandom().asKotlinRandom()
        return buildString {
            repeat(3) { append(letters.random(random)) }
            repeat(3) { append(numbers.random(random)) }
        }
    }
}
