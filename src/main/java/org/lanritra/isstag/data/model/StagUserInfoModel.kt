/*
 * Room entity for the table stagUserInfo, built from a StagUserInfoDomain by secondary
 * constructors that copy its fields one to one.
 */
package org.lanritra.isstag.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import org.lanritra.isstag.utils.DatabaseConverters
import org.lanritra.isstag.ws.domain.stag.help.StagUserInfoDomain

@Entity(tableName = "stagUserInfo")
@TypeConverters(DatabaseConverters::class)
data class StagUserInfoModel(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val userName: String,
    val role: String,
    val roleNazev: String,
    val fakulta: String,
    val katedra: String?,
    val ucitIdno: Number?,
    val aktivni: String
) {
    constructor(id: Long, ui: StagUserInfoDomain) : this (id, ui.userName, ui.role, ui.roleNazev, ui.fakulta, ui.katedra, ui.ucitIdno, ui.aktivni)
    /**
     * Passes id 0 so Room's autoGenerate assigns a fresh key on insert; the id-taking constructor
     * instead keeps a given key.
     */
    constructor(ui: StagUserInfoDomain) : this (0L, ui.userName, ui.role, ui.roleNazev, ui.fakulta, ui.katedra, ui.ucitIdno, ui.aktivni)
}
