/*
 * Keeps one family's data shared between members' devices. Each device encrypts a backup of the
 * family with a shared family key, publishes it through SyncTransport, and keeps three things in
 * preferences: the key, its own published address and a JSON list of peer addresses. setupSync and
 * joinByInvite set up the key and the own address. addPeer, syncNow and pullNow download peers'
 * snapshots, decrypt them, merge them through BackupRepository and save the widened peer list.
 * Invite codes are either a full fh-v2 code decoded locally or a six-character short code looked
 * up in a server registry. Members whose membership row is marked deleted are dropped from peers,
 * and the removed device clears the family from its session.
 */
package com.pelvivio.data.backup

import com.pelvivio.data.local.dao.FamilyDao
import com.pelvivio.data.local.dao.FamilyMemberDao
import com.pelvivio.data.local.dao.UserDao
import com.pelvivio.data.local.entity.FamilyMember
import com.pelvivio.data.local.entity.User
import com.pelvivio.data.prefs.Session
import com.pelvivio.data.prefs.UserPreferencesRepository
import com.pelvivio.session.SessionManager
import com.pelvivio.util.IdGenerator
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Синхронизация семьи через зашифрованные снимки.
 *
 * Каждый участник шифрует общее состояние семьи ключом семьи и публикует его через
 * [SyncTransport]. Список адресов снимков других участников (peers) каждый хранит у себя.
 *
 *  - setupSync   — публикует свой снимок и выдаёт код приглашения;
 *  - joinByInvite— по коду скачивает, расшифровывает и вливает данные, наследует список peers;
 *  - syncNow     — подтягивает данные всех участников и перепубликует свой снимок.
 *
 * Короткий 6-символьный код ищется через lookupInvite; полный код `fh-v2:…` тоже принимается.
 */
@Singleton
class FamilySyncRepository @Inject constructor(
    private val backupRepository: BackupRepository,
    private val userDao: UserDao,
    private val memberDao: FamilyMemberDao,
    private val familyDao: FamilyDao,
    private val transport: SyncTransport,
    private val prefs: UserPreferencesRepository,
    private val sessionManager: SessionManager,
) {
    /**
     * True once a non-blank own address is saved, which happens in setupSync and after a
     * successful publish in joinByInvite.
     */
    val isSyncEnabled: Flow<Boolean> = prefs.syncOwnUrl.map { !it.isNullOrBlank() }
    /**
     * Null or unparseable peer JSON counts as 0, because parsePeers returns an empty list on any
     * failure and also drops entries with a blank url.
     */
    val peersCount: Flow<Int> = prefs.syncPeers.map { (it?.let { j -> parsePeers(j).size }) ?: 0 }

    /** Полный код приглашения из своего адреса и ключа семьи; null, пока обмен не настроен. */
    val inviteCode: Flow<String?> =
        combine(prefs.syncOwnUrl, prefs.syncFamilyKey) { url, key ->
            if (url.isNullOrBlank() || key.isNullOrBlank()) null else InviteCodec.encode(SyncInvite(url, key))
        }

    /** Время последнего успешного обмена данными (для индикатора статуса). */
    val syncLastTime: Flow<Long> = prefs.syncLastTime

    /**
     * Only a null key counts as missing here, so a stored blank key still returns true, while
     * inviteCode treats a blank key as absent.
     */
    suspend fun familyKeyAvailable(): Boolean = prefs.syncFamilyKey.first() != null

    /** Короткий код приглашения семьи; null, если его нет. */
    fun familyShortCode(familyId: String): Flow<String?> =
        familyDao.getFamilyById(familyId).map { it?.inviteCode?.takeIf(String::isNotBlank) }

    // ── Включить обмен ────────────────────────────────────────────────────────

    suspend fun setupSync(familyId: String, userId: String, displayName: String): SyncSetupResult {
        // An existing key is reused, so earlier snapshots and invites stay decryptable. A new key
        // is generated and saved only when none is stored yet.
        val key = prefs.syncFamilyKey.first() ?: SnapshotCrypto.generateKeyBase64().also {
            prefs.saveSyncFamilyKey(it)
        }
        // Existing peers are published inside the snapshot, so whoever joins with this invite
        // inherits the list.
        val peers = currentPeers()
        val url = publishSnapshot(familyId, userId, displayName, peers, key)
        prefs.saveSyncOwnUrl(url)
        return SyncSetupResult(inviteCode = InviteCodec.encode(SyncInvite(url, key)))
    }

    // ── Присоединиться по коду ────────────────────────────────────────────────

    suspend fun joinByInvite(
        code: String,
        userId: String,
        displayName: String,
        adoptedUserId: String? = null,
        createNew: Boolean = false,
    ): SyncJoinResult {
        // Throws if the code is malformed, unknown to the registry, or if no candidate snapshot
        // decrypts with the invite key. notFoundHint selects the family-oriented error messages.
        val fetched = fetchInviteBackup(code, notFoundHint = true)
        val resolved = fetched.resolved
        val invite = fetched.invite
        // Ключ семьи сохраняем сразу после получения приглашения.
        prefs.saveSyncFamilyKey(invite.key)

        val inviteJson = fetched.json
        val inviteBackup = BackupCodec.fromJson(inviteJson)
        val inviteFamily = inviteBackup.family
            ?: error("В снимке нет данных семьи")

        // me can be null when the local user row is absent. Then no Google candidates are found
        // and matching falls back to the display name only.
        val me = userDao.getUserById(userId).first()
        val myGoogle = me?.googleId.orEmpty()

        // Кандидаты на «это я» в снимке: другой профиль с тем же googleId.
        val googleCandidates = if (me != null && myGoogle.isNotBlank()) {
            // Only other profiles in the snapshot with the same non-blank googleId qualify; the
            // current local id is excluded.
            inviteBackup.users
                .filter {
                    it.googleId == myGoogle && it.id != userId
                }
        } else emptyList()

        // Профиль, который займёт пользователь: явно выбранный или найденный по Google.
        val adopted: User? =
            when {
                // createNew ignores every candidate, so the user joins under the current id and
                // name.
                createNew -> null
                // An explicit choice is checked again against matchingIdentities on the freshly
                // downloaded snapshot. An id offered by an earlier previewInvite but no longer
                // matching ends in an error.
                adoptedUserId != null -> {
                    val hit = matchingIdentities(inviteBackup.users, userId, me, displayName)
                        .find { it.id == adoptedUserId }
                        ?: error("Выбранный профиль не найден в семье — обновите код и попробуйте снова")
                    hit
                }
                else -> {
                    // Сначала создатель семьи, затем участник этой семьи, затем любой кандидат.
                    val fids = inviteFamily.id
                    // Priority example: if the candidates are u1 (another family) and u2 (creator
                    // of inviteFamily), u2 wins. Without a creator, a member of inviteFamily wins;
                    // otherwise the first candidate is used.
                    googleCandidates.find { it.id == inviteFamily.createdBy }
                        ?: googleCandidates.find { it.familyId == fids }
                        ?: googleCandidates.firstOrNull()
                }
            }

        // Without an adopted profile, the current id and the supplied name are kept.
        val targetUserId = adopted?.id ?: userId
        // A blank name on the adopted profile falls back to the supplied displayName.
        val targetName = adopted?.displayName?.takeIf { it.isNotBlank() } ?: displayName

        // The local user row is deleted before the backup is applied. The adopted profile has to
        // arrive with the snapshot, which the check after applyBackupJson enforces.
        if (adopted != null) {
            // Удаляем локальную запись текущего пользователя — дальше он работает под выбранным профилем.
            userDao.deleteUserById(userId)
            // Only a real address survives. A blank or synthetic email leaves the session email
            // null.
            val resolvedEmail = adopted.email.takeIf {
                it.isNotBlank() && !User.isSyntheticEmail(it)
            }
            sessionManager.updateSession(
                Session(userId = targetUserId, displayName = targetName, familyId = inviteFamily.id, email = resolvedEmail),
            )
        }

        // The whole decrypted invite snapshot is merged, and its stats are returned to the caller.
        val stats = backupRepository.applyBackupJson(inviteJson)
        // Fails the join if, after the merge, no local row exists for the chosen profile.
        if (userDao.getUserById(targetUserId).first() == null) {
            error("Профиль не найден — войдите заново")
        }

        // Удалённое членство восстанавливаем, отсутствующее — создаём.
        val membership = memberDao.getMembershipRow(inviteFamily.id, targetUserId)
        // A soft-deleted membership is revived with updatedAt set to now rather than creating a
        // second row.
        if (membership != null && membership.isDeleted) {
            memberDao.insertMember(
                membership.copy(
                    isDeleted = false,
                    updatedAt = System.currentTimeMillis(),
                ),
            )
        } else if (memberDao.getMembership(inviteFamily.id, targetUserId) == null) {
            // The new membership gets a fresh id, the role "member" and the current time.
            memberDao.insertMember(
                FamilyMember(
                    IdGenerator.generateId(),
                    inviteFamily.id,
                    targetUserId,
                    "member",
                    updatedAt = System.currentTimeMillis(),
                ),
            )
        }

        // The user row is pointed at the joined family after the membership is in place.
        userDao.updateUserFamily(targetUserId, inviteFamily.id)

        // The inherited peer list is extended with the inviter's own address, but only when the
        // snapshot names a non-blank owner. distinctBy keeps the first entry per url, so an
        // inherited entry wins over the appended one.
        var knownPeers = inviteBackup.peers.toMutableList().apply {
            inviteBackup.ownerUserId.takeIf { !it.isNullOrBlank() }?.let {
                add(PeerLink(it, inviteBackup.ownerDisplayName.orEmpty(), invite.url))
            }
        }.distinctBy { it.url }

        // Публикуем свой снимок от имени выбранного профиля.
        val newMyUrl = runCatching {
            // A failed publish is swallowed. The join still succeeds, but the own url stays
            // unchanged and ownInviteCode is null.
            publishSnapshot(inviteFamily.id, targetUserId, targetName, knownPeers, invite.key)
        }.getOrNull()
        if (newMyUrl != null) {
            prefs.saveSyncOwnUrl(newMyUrl)
        }
        // Для нового адреса — новый код.
        var codeAfter: String? = null
        if (newMyUrl != null) {
            // The new code pairs the freshly published address with the family key received in the
            // invite.
            codeAfter = InviteCodec.encode(SyncInvite(newMyUrl, invite.key))
        }
        // Свой адрес регистрируем в реестре под коротким кодом семьи, если он есть.
        if (newMyUrl != null && resolved.shortCode != null) {
            // Registration happens only when the user joined through a short code, and its
            // failures are ignored.
            runCatching {
                transport.registerMember(
                    code = resolved.shortCode, ownerId = targetUserId,
                    name = targetName, url = newMyUrl, keyBase64 = invite.key,
                )
            }
        }
        // Peers are saved even if publishing failed, so a later syncNow can still reach them.
        prefs.saveSyncPeers(peersJson(knownPeers))

        return SyncJoinResult(
            familyId = inviteFamily.id,
            familyName = inviteFamily.name,
            applied = stats,
            ownInviteCode = codeAfter,
            userId = targetUserId,
            displayName = targetName,
        )
    }

    /**
     * Добавляет участника по его коду: скачивает и вливает его снимок, добавляет адрес в peers
     * и перепубликует свой снимок. Возвращает статистику слитых данных.
     */
    suspend fun addPeer(code: String, familyId: String, userId: String, displayName: String): RestoreStats {
        // The peer's snapshot is decrypted with the stored family key, not the key carried in the
        // peer's invite, so both must be the same family key.
        val key = prefs.syncFamilyKey.first() ?: error("Сначала настройте обмен")
        val resolved = resolveInvite(code, notFoundHint = false)
        val json = transport.downloadSnapshot(resolved.invite.url)
            ?: error("Не удалось скачать снимок участника")
        val plain = SnapshotCrypto.decrypt(json, key)
        val other = BackupCodec.fromJson(plain)
        val stats = backupRepository.applyBackupJson(plain)
        // A snapshot without an owner yields a peer with an empty userId. Such entries are never
        // matched by removeMember's userId filter.
        val newPeer = listOf(
            PeerLink(other.ownerUserId ?: "", other.ownerDisplayName.orEmpty(), resolved.invite.url),
        ).filter { it.url.isNotBlank() }
        // Existing peers come first, so when a url is already known its stored entry is kept by
        // distinctBy.
        val peers = currentPeers() + newPeer
        val merged = peers.distinctBy { it.url }
        prefs.saveSyncPeers(peersJson(merged))
        // Перепубликуем себя уже с обновлённым списком peers.
        publishSnapshot(familyId, userId, displayName, merged, key)
        return stats
    }

    /** Организатор исключает участника: помечаем членство удалённым и убираем адрес участника из peers. */
    suspend fun removeMember(
        familyId: String,
        targetUserId: String,
        meId: String,
        meDisplayName: String,
    ) {
        // Checks run in order: family exists, caller is its creator, target is not the caller,
        // target has a membership. Any failure throws before anything is written.
        val family = familyDao.getFamilyByIdOnce(familyId) ?: error("Семья не найдена")
        if (family.createdBy != meId) error("Удалить участника может только организатор семьи")
        if (targetUserId == meId) error("Организатор не может удалить сам себя")
        val current = memberDao.getMembership(familyId, targetUserId)
            ?: error("Участник не найден в семье")
        // Removal is a soft delete: the same row is written back with isDeleted true and updatedAt
        // set to now.
        memberDao.insertMember(
            current.copy(isDeleted = true, updatedAt = System.currentTimeMillis()),
        )
        userDao.updateUserFamily(targetUserId, null)
        // Peers are dropped by userId, so entries with a blank or different userId for the same
        // device remain.
        val peers = currentPeers().filter { it.userId != targetUserId }
        prefs.saveSyncPeers(peersJson(peers))
        // Without a key the local removal stays, but nothing is republished.
        val key = prefs.syncFamilyKey.first() ?: return
        // Publish errors are ignored. Other devices see the deleted membership only after they
        // pull a snapshot that contains it.
        runCatching { publishSnapshot(familyId, meId, meDisplayName, peers, key) }
    }

    // ── Обновить данные ───────────────────────────────────────────────────────

    suspend fun syncNow(familyId: String, userId: String, displayName: String): SyncNowResult {
        // Both the key and the own address must exist, so syncNow works only after setupSync or a
        // successful join.
        val key = prefs.syncFamilyKey.first() ?: error("Обмен ещё не настроен")
        val ownUrl = prefs.syncOwnUrl.first() ?: error("Обмен ещё не настроен")
        // Pulling before publishing makes the republished snapshot include everything just merged
        // from peers.
        val result = pullPeers(familyId, key)
        // The own address is filtered out so the snapshot never lists itself as a peer.
        val peers = currentPeers().filterNot { it.url == ownUrl }
        // Публикуем свежий снимок, снимаем отметку об отложенной публикации и, если у семьи
        // есть короткий код, регистрируем свой адрес в реестре.
        publishSnapshot(familyId, userId, displayName, peers, key)
        // The pending-push flag is cleared only after publishSnapshot returned without throwing.
        prefs.clearSyncPushPending()
        val short = shortCode(familyId)
        if (short != null) {
            // The stored ownUrl is registered, not the address returned by this publish, which is
            // discarded.
            runCatching { transport.registerMember(short, userId, displayName, ownUrl, key) }
        }
        // The timestamp is written only when publishing succeeded. Peers that fail during the pull
        // are counted in the result, not thrown.
        prefs.saveSyncLastTime(System.currentTimeMillis())
        return result
    }

    /** Фоновая подтяжка: дотянуть снимки всех участников (без перепубликации). */
    suspend fun pullNow(familyId: String): SyncNowResult {
        // Without a key, nothing is downloaded and zero counts are returned.
        val key = prefs.syncFamilyKey.first() ?: return SyncNowResult(0, 0, 0)
        return pullPeers(familyId, key)
    }

    /** Общее ядро: скачать снимки участников, слить, дописать их peers в свой список и сохранить у себя. */
    private suspend fun pullPeers(familyId: String, key: String): SyncNowResult {
        val short = shortCode(familyId)
        // Registry lookup errors become an empty list, so an offline registry still lets stored
        // peers sync.
        val fromRegistry = if (short != null) {
            runCatching { transport.lookupMembers(short) }.getOrDefault(emptyList())
        } else emptyList()
        // User ids whose membership in this family is marked deleted. Their addresses are skipped
        // both when downloading and when saving peers.
        val quarantinedUserIds = memberDao.getAllMembershipsOfFamily(familyId)
            .filter { it.isDeleted }
            .map { it.userId }
            .toSet()
        // Stored peers come first, so for a url present in both places the stored entry wins.
        val livePeers = (currentPeers() + fromRegistry)
            .distinctBy { it.url }
            .filter { it.userId !in quarantinedUserIds }
        val ownUrl = prefs.syncOwnUrl.first()
        // The map is keyed by url, so a later snapshot overwrites an earlier entry for the same
        // url while keeping its first position.
        val discovered = LinkedHashMap<String, PeerLink>()
        var added = 0
        var updated = 0
        var missing = 0
        for (peer in livePeers) {
            // Skips downloading the device's own snapshot.
            if (peer.url == ownUrl) continue
            try {
                val json = transport.downloadSnapshot(peer.url)
                // A missing snapshot counts as a failed peer, and the loop moves on to the next
                // one.
                if (json == null) { missing++; continue }
                val plain = SnapshotCrypto.decrypt(json, key)
                val apply = backupRepository.applyBackupJson(plain)
                added += apply.added; updated += apply.updated
                BackupCodec.fromJson(plain).peers.forEach { discovered[it.url] = it }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) { missing++ }
        }
        // Example: live [A, B], discovered [B', C, own] gives [A, B, C], keeping B from live and
        // dropping the own address.
        val mergedPeers = (livePeers + discovered.values).distinctBy { it.url }.filter {
            it.url != ownUrl && it.userId !in quarantinedUserIds
        }
        prefs.saveSyncPeers(peersJson(mergedPeers))
        // The merged snapshots may have carried a deleted membership for this device, so this
        // check runs after the merge.
        checkSelfRemoved(familyId)
        // failedPeers counts both absent snapshots and any download, decryption or merge error.
        return SyncNowResult(added = added, updated = updated, failedPeers = missing)
    }

    /** Если текущий пользователь удалён из семьи — сбрасываем семью в сессии. */
    private suspend fun checkSelfRemoved(familyId: String) {
        // A null session or a session for another family leaves everything unchanged.
        val me = sessionManager.session.value ?: return
        if (me.familyId != familyId) return
        val member = memberDao.getMembershipRow(familyId, me.userId)
        // Only an existing row marked deleted clears the family. A missing row leaves the session
        // as it is.
        if (member?.isDeleted == true) {
            sessionManager.updateSession(me.copy(familyId = null))
        }
    }

    /** Короткий код семьи (если семье назначен); иначе null — приглашение остаётся на длинном коде. */
    private suspend fun shortCode(familyId: String): String? =
        familyDao.getFamilyByIdOnce(familyId)?.inviteCode?.takeIf { it.isNotBlank() }?.uppercase()

    /** Входящий инвайт: короткий код (через реестр) или полный fh-v2. */
    private suspend fun resolveInvite(code: String, notFoundHint: Boolean): ResolvedInvite {
        // A full fh-v2 code is decoded locally, and no short code is attached, so no registry
        // registration follows.
        val trimmed = code.trim()
        if (trimmed.startsWith("fh-v2:")) {
            val invite = try {
                InviteCodec.decode(trimmed)
            } catch (e: Exception) {
                throw IllegalStateException(
                    if (notFoundHint) "Неверный код семьи" else "Неверный код участника",
                    e,
                )
            }
            return ResolvedInvite(invite, shortCode = null)
        }
        // Example: "ab12cd" passes and becomes "AB12CD", while "ab-12c" or a 7-character code is
        // rejected. This message ignores notFoundHint.
        if (trimmed.length != 6 || !trimmed.all { it.isLetterOrDigit() }) {
            error("Неверный код семьи")
        }
        val short = trimmed.uppercase()
        // A registry miss throws, and the longer hint is used only for family invites.
        val invite = transport.lookupInvite(short) ?: error(
            if (notFoundHint) {
                "Код $trimmed не найден на сервере. Попросите любого участника семьи открыть " +
                    "«Профиль» и нажать «Синхронизировать» — код появится в реестре"
            } else "Код $trimmed не найден на сервере",
        )
        return ResolvedInvite(invite, shortCode = short)
    }

    /** Приглашение и расшифрованный снимок семьи: сначала адрес из кода, затем адреса участников из реестра. */
    private suspend fun fetchInviteBackup(
        code: String,
        notFoundHint: Boolean,
    ): FetchedInvite {
        val resolved = resolveInvite(code, notFoundHint)
        val invite = resolved.invite
        // Candidates are the invite's url first, then member addresses registered under the short
        // code. Registry errors add nothing.
        val candidates = buildList {
            add(invite.url)
            resolved.shortCode?.let { addAll(runCatching { transport.lookupMembers(it) }.getOrDefault(emptyList()).map(PeerLink::url)) }
        }
        val json = candidates.distinct().firstNotNullOfOrNull { url ->
            val enc = transport.downloadSnapshot(url) ?: return@firstNotNullOfOrNull null
            // Only decryption errors are caught here, so a snapshot under another key is skipped,
            // but an exception thrown by downloadSnapshot ends the search.
            runCatching { SnapshotCrypto.decrypt(enc, invite.key) }.getOrNull()
        } ?: error("Не удалось скачать данные семьи: проверь код и подключение")
        return FetchedInvite(resolved, invite, json)
    }

    /**
     * «Это ты или новый человек?» — без записи в БД. Ищет в снимке семьи похожие профили:
     * по Google id, по email или по точному имени профиля.
     */
    suspend fun previewInvite(code: String, userId: String, displayName: String): InvitePreview {
        // Downloads and decrypts exactly as joinByInvite does, but only reads the result and
        // writes nothing to the database.
        val fetched = fetchInviteBackup(code, notFoundHint = true)
        val backup = BackupCodec.fromJson(fetched.json)
        val me = userDao.getUserById(userId).first()

        // The same matcher later validates adoptedUserId in joinByInvite, so ids shown here can be
        // chosen there.
        val hits = matchingIdentities(backup.users, userId, me, displayName).map { u ->
            ExistingIdentity(
                userId = u.id,
                displayName = u.displayName,
                isOrganizer = u.id == backup.family?.createdBy,
            )
        }
        return InvitePreview(backup.family?.name, hits)
    }

    /** Профили снимка, похожие на текущего пользователя: по Google id, по email или по точному имени. */
    private fun matchingIdentities(users: List<User>, userId: String, me: User?, displayName: String): List<User> {
        // A missing local user gives empty Google id and email, leaving only the name rule.
        val myGoogle = me?.googleId.orEmpty()
        val myEmail = me?.email.orEmpty()
        // A synthetic email never matches, on either side.
        val emailReal = myEmail.isNotBlank() && !User.isSyntheticEmail(myEmail)
        val displayTrim = displayName.trim()
        return users.filter { u ->
            if (u.id == userId) return@filter false
            val googleMatch = myGoogle.isNotBlank() && u.googleId == myGoogle
            val emailMatch = emailReal && u.email.equals(myEmail, ignoreCase = true) &&
                !User.isSyntheticEmail(u.email)
            // The name rule needs at least 2 trimmed characters, a case-insensitive equal name and
            // a profile not tied to a real Google account. Example: "Anna" matches "anna " with
            // googleId "local-7", but not with a real googleId.
            val nameClaim = displayTrim.length >= 2 && u.displayName.trim()
                .equals(displayTrim, ignoreCase = true) && (
                u.googleId.isBlank() || u.googleId.startsWith("local-") || User.isSyntheticEmail(u.email))
            googleMatch || emailMatch || nameClaim
        }
    }

    // ── Публикация своего снимка ──────────────────────────────────────────────

    private suspend fun publishSnapshot(
        familyId: String,
        ownerUserId: String,
        ownerDisplayName: String,
        peers: List<PeerLink>,
        keyBase64: String,
    ): String {
        // The family backup is decoded and re-encoded so the owner fields and the peer list can be
        // added before encryption.
        val backupJson = backupRepository.createBackupJson(familyId)
        val enriched = BackupCodec.toJson(
            BackupCodec.fromJson(backupJson).copy(
                ownerUserId = ownerUserId,
                ownerDisplayName = ownerDisplayName,
                peers = peers,
            ),
        )
        val encrypted = SnapshotCrypto.encrypt(enriched, keyBase64)
        // The transport chooses the address and returns it, and every caller stores or encodes
        // that address.
        val url = transport.publishSnapshot(ownerUserId, encrypted)
        // Если у семьи есть короткий код — регистрируем этот снимок в реестре под ним.
        runCatching {
            // Unlike shortCode(), the invite code is registered here without being uppercased, and
            // registry errors are ignored.
            familyDao.getFamilyByIdOnce(familyId)?.inviteCode?.takeIf { it.isNotBlank() }
                ?.let { transport.registerInvite(it, url, keyBase64) }
        }
        return url
    }

    // ── peers как JSON в prefs ────────────────────────────────────────────────

    private suspend fun currentPeers(): List<PeerLink> =
        prefs.syncPeers.first()?.let(::parsePeers).orEmpty()

    /**
     * Any parse error, including input that is not a JSON array, yields an empty list. Non-object
     * elements and entries with a blank url are dropped.
     */
    internal fun parsePeers(json: String): List<PeerLink> = runCatching {
        JsonParser.parseString(json).asJsonArray.mapNotNull { element ->
            if (!element.isJsonObject) return@mapNotNull null
            val obj = element.asJsonObject
            PeerLink(
                userId = obj.str("userId"),
                displayName = obj.str("displayName"),
                url = obj.str("url"),
            )
        }.filter { it.url.isNotBlank() }
    }.getOrElse { emptyList() }

    /**
     * The JSON is built by hand so it matches what parsePeers reads back with the same three keys.
     */
    private fun peersJson(peers: List<PeerLink>): String =
        buildString {
            append('[')
            peers.forEachIndexed { i, p ->
                if (i > 0) append(',')
                // Backslashes are escaped before quotes, so the backslashes added for quotes are
                // not doubled again.
                append("{\"userId\":\"").append(p.userId.replace("\\", "\\\\").replace("\"", "\\\""))
                append("\",\"displayName\":\"").append(p.displayName.replace("\\", "\\\\").replace("\"", "\\\""))
                append("\",\"url\":\"").append(p.url.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}")
            }
            append(']')
        }

    /**
     * A missing field, a JSON null or a non-primitive value such as an object reads as an empty
     * string.
     */
    private fun JsonObject.str(name: String): String = get(name)?.let {
        if (!it.isJsonPrimitive || it.isJsonNull) "" else it.asString.orEmpty()
    }.orEmpty()

    /**
     * shortCode is the uppercased six-character code, or null when the invite came from a full
     * fh-v2 code.
     */
    private data class ResolvedInvite(
        val invite: SyncInvite,
        val shortCode: String?,
    )

    /**
     * invite is the same object as resolved.invite, and json is the already decrypted snapshot
     * text.
     */
    private data class FetchedInvite(
        val resolved: ResolvedInvite,
        val invite: SyncInvite,
        val json: String,
    )
}
