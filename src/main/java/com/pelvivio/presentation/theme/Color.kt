/*
 * Top-level opaque colors for a light palette and a dark palette. The composable getters in
 * ThemeExtras.kt pick several of the dark values, such as SunkenDark, MistDark and AccentDark, in
 * place of their light namesakes. Other colors here are only referenced directly by name.
 */
package com.pelvivio.presentation.theme

import androidx.compose.ui.graphics.Color

// --- Light scheme --------------------------------------------------------
val Ink = Color(0xFF1E2A35)
/**
 * Each value is 0xAARRGGBB, and the leading FF makes it fully opaque.
 */
val Slate = Color(0xFF5B7085)
/**
 * Mist is also the light-theme result of suggestionBgColor.
 */
val Mist = Color(0xFFA8C1D6)
val Ice = Color(0xFFE3EDF5)

val BrandPrimary = Color(0xFF4A7396)
val BrandDark = Color(0xFF3A5F80)
val BrandLight = Color(0xFF5B87A8)

val Accent = Color(0xFFC97B62)
val AccentSoft = Color(0xFFF6E7E1)

val Success = Color(0xFF4E8C7A)

val Danger = Color(0xFFB4593F)

val Surface = Color(0xFFFFFFFF)
val SurfaceAlt = Color(0xFFF4F7FA)
val Sunken = Color(0xFFEEF3F8)
val Line = Color(0xFFDDE5EC)
val LineSoft = Color(0xFFE8EEF4)
val LineStrong = Color(0xFFC3D3E0)

val Background = Color(0xFFE9EEF4)

// Surface container hierarchy
val SurfaceLow = Color(0xFFF7FAFC)
val SurfaceContainer = Color(0xFFF1F6FA)
val SurfaceHigh = Color(0xFFEAF1F7)

// --- Dark scheme ---------------------------------------------------------
val InkDark = Color(0xFFE8EEF5)
val SlateDark = Color(0xFFC2D0DD)
val SlateMutedDark = Color(0xFF93A5B6)
val SurfaceDark = Color(0xFF232E39)
val SurfaceAltDark = Color(0xFF1F2933)
val SunkenDark = Color(0xFF1A222B)
val BrandPrimaryDark = Color(0xFF7FA8C9)
val PrimaryContainerDark = Color(0xFF26333F)
val AccentDark = Color(0xFFD9937B)
val AccentSoftDark = Color(0xFF3A2B27)
val SuccessDark = Color(0xFF6FB39D)
val DangerDark = Color(0xFFE08B70)
val BackgroundDark = Color(0xFF141B22)
val LineDark = Color(0xFF33414E)
val LineStrongDark = Color(0xFF445565)
val MistDark = Color(0xFF4A6478)
val SurfaceLowestDark = Color(0xFF121A21)
val SurfaceHighDark = Color(0xFF26313C)
/**
 * lineSoftColor's dark branch repeats this value as a literal, so editing this constant does not
 * change that getter.
 */
val SurfaceHighestDark = Color(0xFF2C3843)
val SurfaceBrightDark = Color(0xFF34414E)
val OnPrimaryDark = Color(0xFF142028)
