/*
 * Names the sub-views that favoritesSubTabs and FavoritesTabContent choose between.
 */
package org.quaveto.evritro.ui

enum class FavoritesSub { New, Online, Favorites, Followers, Blocked, Groups, Spam }
