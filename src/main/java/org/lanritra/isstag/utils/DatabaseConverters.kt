/*
 * Room type converters storing numbers and Joda-Time dates and times as text and parsing them
 * back, each to-string converter paired with its from-string one.
 */
package org.lanritra.isstag.utils

import androidx.room.TypeConverter
import java.math.BigDecimal
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime

class DatabaseConverters {
    @TypeConverter
    fun numberToString(number: Number?) = number?.toString()

    /**
     * Numbers read back as BigDecimal whatever type was stored, so "3" returns BigDecimal 3.
     */
    @TypeConverter
    fun stringToNumber(string: String?): Number? = string?.let { BigDecimal(string) }

    @TypeConverter
    fun localDateToString(date: LocalDate?) = date.toString()

    /**
     * Both null and the text "null" give no date, since toString on a null date stores "null".
     */
    @TypeConverter
    fun stringToLocalDate(string: String?) = if (string === null || string == "null") null else LocalDate.parse(string)

    @TypeConverter
    fun localTimeToString(time: LocalTime) = time.toString()

    @TypeConverter
    fun stringToLocalTime(string: String?) = LocalTime.parse(string)

    @TypeConverter
    fun localDateTimeToString(dateTime: LocalDateTime?) = dateTime.toString()

    @TypeConverter
    fun stringToLocalDateTime(string: String?) = if (string === null || string == "null") null else LocalDateTime.parse(string)
}
