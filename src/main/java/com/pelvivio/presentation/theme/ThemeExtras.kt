/*
 * Each composable getter reads isSystemInDarkTheme when called and returns a dark or light shade,
 * mostly constants from Color.kt. Because of this, the colors follow the system dark-mode setting
 * and update when callers recompose.
 */
package com.pelvivio.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Semantic token helpers — composable getters that return the correct shade for
 * the current theme (light or dark).
 */

// ── Structural ──────────────────────────────────────────────────────────────

@Composable
fun sunkenColor(): Color = if (isSystemInDarkTheme()) SunkenDark else Sunken

@Composable
fun mistColor(): Color = if (isSystemInDarkTheme()) MistDark else Mist

// ── Brand ───────────────────────────────────────────────────────────────────

@Composable
fun accentColor(): Color = if (isSystemInDarkTheme()) AccentDark else Accent

@Composable
fun accentSoftColor(): Color = if (isSystemInDarkTheme()) AccentSoftDark else AccentSoft

@Composable
fun successColor(): Color = if (isSystemInDarkTheme()) SuccessDark else Success

/**
 * The dark branch is a literal equal to SurfaceHighestDark and is not linked to it.
 */
@Composable
fun lineSoftColor(): Color = if (isSystemInDarkTheme()) Color(0xFF2C3843) else LineSoft

// ── Suggestion colors ───────────────────────────────────────────────────────

@Composable
fun suggestionBgColor(): Color = if (isSystemInDarkTheme()) Color(0xFF3A4B5A) else Mist
/**
 * Pairs with suggestionBgColor: light theme gives BrandPrimary text on Mist, and dark gives
 * BrandPrimaryDark on a literal shade.
 */
@Composable
fun suggestionTextColor(): Color = if (isSystemInDarkTheme()) BrandPrimaryDark else BrandPrimary
