/*
 * Rebuilds a FamilyBackup from backup JSON text and turns one back into JSON with Gson. fromJson
 * parses the text into a tree and reads each top-level key. Every array of records is mapped
 * element by element through a per-entity mapper. The mappers share small JsonObject helpers that
 * all treat an absent key and an explicit JSON null the same way. Some mappers also rewrite values
 * on load: event recurrence is normalized, "urgent" shopping categories become a flag, and a zero
 * archive time becomes null.
 */
package com.pelvivio.data.backup

import com.pelvivio.data.local.entity.Event
import com.pelvivio.data.local.entity.Family
import com.pelvivio.data.local.entity.FamilyMember
import com.pelvivio.data.local.entity.Note
import com.pelvivio.data.local.entity.SharedFamilyRef
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.data.local.entity.Task
import com.pelvivio.data.local.entity.User
import com.pelvivio.data.local.entity.WishlistGroup
import com.pelvivio.data.local.entity.WishlistItem
import com.pelvivio.util.DateUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Serializes / restores [FamilyBackup] using Gson.
 *
 * Parsing is lenient: fields and whole collections are optional, and
 * missing booleans / strings / lists degrade to defaults.
 */
object BackupCodec {
    /**
     * Gson writes properties under their declared names by default, and fromJson looks keys up by
     * those names. A renamed FamilyBackup property therefore loads as its default until the key
     * read below is renamed too.
     */
    fun toJson(backup: FamilyBackup): String = Gson().toJson(backup)

    fun fromJson(json: String): FamilyBackup {
        // Malformed text makes the parser throw, and a root that is valid JSON but not an object
        // makes asJsonObject throw, so neither case produces a partial backup.
        val root = JsonParser.parseString(json).asJsonObject
        // A payload without formatVersion is read as the current BackupFormat.VERSION, and one
        // without exportedAt is stamped with the time of loading. A "family" value that is missing
        // or is not an object yields a null family.
        return FamilyBackup(
            formatVersion = root.int("formatVersion", BackupFormat.VERSION),
            exportedAt = root.lng("exportedAt", System.currentTimeMillis()),
            family = root.get("family")?.takeIf { it.isJsonObject }?.asJsonObject?.let { familyFrom(it) },
            users = root.list("users") { userFrom(it) },
            members = root.list("members") { memberFrom(it) },
            tasks = root.list("tasks") { taskFrom(it) },
            events = root.list("events") { eventFrom(it) },
            shoppingItems = root.list("shoppingItems") { shoppingItemFrom(it) },
            notes = root.list("notes") { noteFrom(it) },
            wishlistItems = root.list("wishlistItems") { wishlistItemFrom(it) },
            wishlistGroups = root.list("wishlistGroups") { wishlistGroupFrom(it) },
            ownerUserId = root.nstr("ownerUserId"),
            ownerDisplayName = root.nstr("ownerDisplayName"),
            peers = root.list("peers") { peerFrom(it) }
        )
    }

    // --- generic JSON helpers -------------------------------------------------

    private fun JsonObject.str(name: String, fallback: String = ""): String =
        nstr(name) ?: fallback

    /**
     * Leniency covers only absence and JSON null. A present value of the wrong kind, such as an
     * object, makes Gson's asString throw and aborts the whole fromJson call.
     */
    private fun JsonObject.nstr(name: String): String? =
        get(name)?.takeUnless { it.isJsonNull }?.asString

    /**
     * Missing timestamps become 0 here, so callers cannot tell an absent value from a stored zero;
     * fields that need that distinction use nlng.
     */
    private fun JsonObject.lng(name: String, fallback: Long = 0L): Long =
        nlng(name) ?: fallback

    private fun JsonObject.nlng(name: String): Long? {
        val el = get(name)?.takeUnless { it.isJsonNull } ?: return null
        // Gson parses a numeric string too, so "42" and 42 both give 42L, while text like "abc"
        // throws NumberFormatException.
        return el.asLong
    }

    /**
     * Used for formatVersion, where the fallback is the current version rather than 0.
     */
    private fun JsonObject.int(name: String, fallback: Int = 0): Int {
        val el = get(name)?.takeUnless { it.isJsonNull } ?: return fallback
        return el.asInt
    }

    /**
     * Keeps absence distinct from zero, so a missing reminderMinutes stays null instead of meaning
     * 0 minutes.
     */
    private fun JsonObject.nint(name: String): Int? {
        val el = get(name)?.takeUnless { it.isJsonNull } ?: return null
        return el.asInt
    }

    /**
     * Flags that default to true, such as a note's isShared, must pass their fallback explicitly.
     */
    private fun JsonObject.bool(name: String, fallback: Boolean = false): Boolean {
        val el = get(name)?.takeUnless { it.isJsonNull } ?: return fallback
        return el.asBoolean
    }

    /**
     * Elements that are not objects are dropped silently, so [{...}, null, 5] yields one entry. A
     * key holding a non-array value gives an empty list.
     */
    private fun <T> JsonObject.list(name: String, map: (JsonObject) -> T): List<T> {
        val arr = get(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        return arr.mapNotNull { if (it.isJsonObject) map(it.asJsonObject) else null }
    }

    private fun JsonObject.strList(name: String): List<String> {
        val arr = get(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        // Null entries are skipped, so ["a", null] gives ["a"], and numbers come back as their
        // string form.
        return arr.mapNotNull { if (it.isJsonNull) null else it.asString }
    }

    // --- per-entity mappers ---------------------------------------------------

    private fun familyFrom(o: JsonObject) = Family(
        id = o.str("id"),
        name = o.str("name"),
        inviteCode = o.str("inviteCode"),
        createdBy = o.str("createdBy"),
        createdAt = o.lng("createdAt"),
        updatedAt = o.lng("updatedAt"),
        lastSyncTime = o.nlng("lastSyncTime")
    )

    /**
     * photoUrl and familyId use nstr, so a user without a family keeps a null familyId rather than
     * an empty string.
     */
    private fun userFrom(o: JsonObject) = User(
        id = o.str("id"),
        googleId = o.str("googleId"),
        email = o.str("email"),
        displayName = o.str("displayName"),
        photoUrl = o.nstr("photoUrl"),
        familyId = o.nstr("familyId"),
        createdAt = o.lng("createdAt"),
        updatedAt = o.lng("updatedAt")
    )

    /**
     * A member without a role is loaded as "member".
     */
    private fun memberFrom(o: JsonObject) = FamilyMember(
        id = o.str("id"),
        familyId = o.str("familyId"),
        userId = o.str("userId"),
        role = o.str("role", "member"),
        joinedAt = o.lng("joinedAt"),
        updatedAt = o.lng("updatedAt", 0L),
        isDeleted = o.bool("isDeleted", false)
    )

    /**
     * All three fields fall back to empty strings, so a peer entry with no keys still yields a
     * PeerLink.
     */
    private fun peerFrom(o: JsonObject) = PeerLink(
        userId = o.str("userId"),
        displayName = o.str("displayName"),
        url = o.str("url")
    )

    /**
     * dueDate, completedAt and reminderMinutes stay nullable. A missing priority becomes "normal",
     * and a missing position sorts at 0.
     */
    private fun taskFrom(o: JsonObject) = Task(
        id = o.str("id"),
        familyId = o.str("familyId"),
        title = o.str("title"),
        description = o.nstr("description"),
        dueDate = o.nlng("dueDate"),
        isCompleted = o.bool("isCompleted"),
        completedAt = o.nlng("completedAt"),
        assignedTo = o.nstr("assignedTo"),
        isRecurring = o.bool("isRecurring"),
        repeatPattern = o.nstr("repeatPattern"),
        hasReminder = o.bool("hasReminder"),
        reminderMinutes = o.nint("reminderMinutes"),
        priority = o.str("priority", "normal"),
        isPersonal = o.bool("isPersonal", false),
        position = o.lng("position", 0L),
        createdBy = o.str("createdBy"),
        createdAt = o.lng("createdAt"),
        updatedAt = o.lng("updatedAt"),
        isDeleted = o.bool("isDeleted")
    )

    private fun eventFrom(o: JsonObject): Event {
        // The rule is normalized before the Event is built because isRecurring below depends on
        // the result.
        val rule = DateUtils.normalizeRule(o.nstr("recurrenceRule"))
        // For example, isRecurring true with a rule that normalizes to null loads as a
        // non-recurring event. A null list of participants becomes an empty list.
        return Event(
            id = o.str("id"),
            familyId = o.str("familyId"),
            title = o.str("title"),
            description = o.nstr("description"),
            date = o.lng("date"),
            time = o.nstr("time"),
            isAllDay = o.bool("isAllDay"),
            // Only recurring when a usable rule survives normalization
            isRecurring = o.bool("isRecurring") && rule != null,
            recurrenceRule = rule,
            participants = o.strList("participants"),
            isPersonal = o.bool("isPersonal"),
            hasReminder = o.bool("hasReminder"),
            reminderMinutes = o.nint("reminderMinutes"),
            location = o.nstr("location"),
            color = o.nstr("color"),
            createdBy = o.str("createdBy"),
            createdAt = o.lng("createdAt"),
            updatedAt = o.lng("updatedAt"),
            isDeleted = o.bool("isDeleted")
        )
    }

    private fun shoppingItemFrom(o: JsonObject): ShoppingItem {
        // A missing category becomes the empty string, which passes through unchanged.
        val category = o.str("category")
        // The old "urgent" category becomes an urgent flag on a groceries item
        val isUrgent = o.bool("isUrgent", category == "urgent")
        // For example, category "urgent" with no isUrgent key loads as a groceries item with
        // isUrgent true. An explicit isUrgent false wins over the old category but still moves the
        // item to groceries.
        return ShoppingItem(
            id = o.str("id"),
            familyId = o.str("familyId"),
            title = o.str("title"),
            category = if (category == "urgent") "groceries" else category,
            quantity = o.nstr("quantity"),
            isCompleted = o.bool("isCompleted"),
            isPersonal = o.bool("isPersonal", false),
            isUrgent = isUrgent,
            position = o.lng("position", 0L),
            createdBy = o.str("createdBy"),
            createdAt = o.lng("createdAt"),
            updatedAt = o.lng("updatedAt"),
            completedAt = o.nlng("completedAt"),
            completedBy = o.nstr("completedBy"),
            isDeleted = o.bool("isDeleted")
        )
    }

    /**
     * Notes are treated as shared unless the payload says otherwise, and a missing photoUris array
     * gives an empty list.
     */
    private fun noteFrom(o: JsonObject) = Note(
        id = o.str("id"),
        familyId = o.str("familyId"),
        title = o.str("title"),
        content = o.str("content"),
        photoUris = o.strList("photoUris"),
        isShared = o.bool("isShared", true),
        createdBy = o.str("createdBy"),
        createdAt = o.lng("createdAt"),
        updatedAt = o.lng("updatedAt"),
        isDeleted = o.bool("isDeleted")
    )

    /**
     * Reservation fields are optional, so an unreserved item keeps a null reservedBy and
     * reservedAt.
     */
    private fun wishlistItemFrom(o: JsonObject) = WishlistItem(
        id = o.str("id"),
        familyId = o.str("familyId"),
        title = o.str("title"),
        description = o.nstr("description"),
        url = o.nstr("url"),
        imageUrl = o.nstr("imageUrl"),
        ownerId = o.str("ownerId"),
        groupId = o.nstr("groupId"),
        isReserved = o.bool("isReserved"),
        reservedBy = o.nstr("reservedBy"),
        reservedAt = o.nlng("reservedAt"),
        priority = o.str("priority", "normal"),
        createdAt = o.lng("createdAt"),
        updatedAt = o.lng("updatedAt"),
        isDeleted = o.bool("isDeleted")
    )

    /**
     * sharedWith reuses the list helper, so each non-object entry is skipped. archivedAt is stored
     * as null unless it is positive: a missing key or 0 gives null, and 1700000000000 is kept.
     */
    private fun wishlistGroupFrom(o: JsonObject) = WishlistGroup(
        id = o.str("id"),
        familyId = o.str("familyId"),
        name = o.str("name"),
        sharedWith = o.list("sharedWith") { r -> SharedFamilyRef(r.str("code"), r.str("name")) },
        createdBy = o.str("createdBy"),
        createdAt = o.lng("createdAt"),
        updatedAt = o.lng("updatedAt"),
        isDeleted = o.bool("isDeleted"),
        isArchived = o.bool("isArchived", false),
        archivedAt = o.lng("archivedAt", 0L).takeIf { it > 0L }
    )
}
