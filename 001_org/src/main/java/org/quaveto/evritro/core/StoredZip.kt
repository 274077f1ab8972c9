/*
 * Builds and parses uncompressed ZIP archives entirely in memory. write sizes the output exactly,
 * then lays out each local header with its data, then a central directory that points back at the
 * recorded local offsets, then the end record. read works the other way: it finds the end record
 * by scanning backward, walks the central directory named there, and jumps to each local header to
 * locate and check the data. Every multi-byte field goes through the little-endian helpers at the
 * bottom.
 */
package org.quaveto.evritro.core

/**
 * Minimal ZIP writer/reader — STORED (method 0) entries only. Layout handled:
 * local headers + data, central directory, EOCD. No ZIP64. The writer rejects
 * more entries than the EOCD can count; the reader rejects compressed entries,
 * damaged headers and CRC mismatches.
 */
object StoredZip {

    private const val LOCAL_SIG = 0x04034b50
    private const val CENTRAL_SIG = 0x02014b50
    private const val EOCD_SIG = 0x06054b50
    private const val METHOD_STORED = 0
    private const val VERSION = 20 // 2.0 — STORED, nothing newer
    /**
     * Fixed header lengths before the variable name, extra and comment fields; both the writer and
     * the reader compute positions from them.
     */
    private const val LOCAL_HEADER = 30
    private const val CENTRAL_HEADER = 46
    private const val EOCD_SIZE = 22
    private const val DOS_TIME = 0
    private const val DOS_DATE = 33 // 1980-01-01: plausible, not 1980-00-00
    /**
     * The end record's comment is at most this long, so the end record lies within this many
     * bytes, plus its own size, of the archive's end.
     */
    private const val MAX_COMMENT = 0xFFFF

    /** Writes entries in order. Empty entries are legal. */
    fun write(entries: List<StoredZipEntry>): ByteArray {
        // The end record stores entry counts in 16-bit fields, so more entries could not be
        // represented.
        require(entries.size <= 0xFFFF) { "zip: ${entries.size} položek je nad limit 65535 — rozděl na dávky" }
        val names = entries.map { it.name.encodeToByteArray() }
        val crcs = entries.map { Crc32.compute(it.bytes) }
        // Exact total, so the array never has to grow. One entry named a.txt (5 bytes) with 10
        // data bytes gives 30+5+10+46+5 = 96, plus 22 for the end record, for 118.
        val size = EOCD_SIZE +
            entries.mapIndexed { i, e -> LOCAL_HEADER + names[i].size + e.bytes.size + CENTRAL_HEADER + names[i].size }.sum()
        val out = ByteArray(size)
        var p = 0
        // Each local header's start, written later into the matching central directory record so a
        // reader can find the data.
        val offsets = IntArray(entries.size)
        entries.forEachIndexed { i, e ->
            offsets[i] = p
            p = out.putInt(p, LOCAL_SIG)
            p = out.putShort(p, VERSION)
            p = out.putShort(p, 0) // flags: no data descriptor, plaintext names
            p = out.putShort(p, METHOD_STORED)
            p = out.putShort(p, DOS_TIME)
            p = out.putShort(p, DOS_DATE)
            p = out.putInt(p, crcs[i])
            p = out.putInt(p, e.bytes.size) // compressed == original (STORED)
            p = out.putInt(p, e.bytes.size)
            p = out.putShort(p, names[i].size)
            p = out.putShort(p, 0) // no extra field
            names[i].copyInto(out, p); p += names[i].size
            e.bytes.copyInto(out, p); p += e.bytes.size
        }
        val cdStart = p
        entries.forEachIndexed { i, e ->
            p = out.putInt(p, CENTRAL_SIG)
            p = out.putShort(p, VERSION) // versions made by
            p = out.putShort(p, VERSION) // version needed
            p = out.putShort(p, 0)
            p = out.putShort(p, METHOD_STORED)
            p = out.putShort(p, DOS_TIME)
            p = out.putShort(p, DOS_DATE)
            p = out.putInt(p, crcs[i])
            p = out.putInt(p, e.bytes.size)
            p = out.putInt(p, e.bytes.size)
            p = out.putShort(p, names[i].size)
            p = out.putShort(p, 0) // extra
            p = out.putShort(p, 0) // comment
            p = out.putShort(p, 0) // disk number
            p = out.putShort(p, 0) // internal attrs
            p = out.putInt(p, 0) // external attrs
            p = out.putInt(p, offsets[i])
            names[i].copyInto(out, p); p += names[i].size
        }
        val cdSize = p - cdStart
        p = out.putInt(p, EOCD_SIG)
        p = out.putShort(p, 0) // disk
        p = out.putShort(p, 0) // disk with CD
        // Entries on this disk and total entries; they are equal because the archive is
        // single-disk.
        p = out.putShort(p, entries.size)
        p = out.putShort(p, entries.size)
        p = out.putInt(p, cdSize)
        p = out.putInt(p, cdStart)
        p = out.putShort(p, 0) // comment length
        return out
    }

    /** Reads every entry; rejects compressed and CRC-mismatched entries. */
    fun read(zip: ByteArray): List<StoredZipEntry> {
        val eocd = findEocd(zip) ?: throw IllegalArgumentException("zip: EOCD nenalezen (nekompletní archiv?)")
        val count = zip.getShort(eocd + 10)
        val cdOffset = zip.getInt(eocd + 16)
        require(cdOffset in 0..zip.size) { "zip: centrální adresář mimo archiv ($cdOffset)" }
        val out = ArrayList<StoredZipEntry>(count)
        var p = cdOffset
        // Each central record has a fixed part followed by the name, extra and comment fields, so
        // p advances by their sum at the end of each iteration.
        repeat(count) { i ->
            require(p + CENTRAL_HEADER <= zip.size && zip.getInt(p) == CENTRAL_SIG) {
                "zip: poškozená hlavička centrálního adresáře u položky $i"
            }
            val method = zip.getShort(p + 10)
            val crc = zip.getInt(p + 16)
            val compSize = zip.getInt(p + 20)
            val nameLen = zip.getShort(p + 28)
            val extraLen = zip.getShort(p + 30)
            val commentLen = zip.getShort(p + 32)
            val localOff = zip.getInt(p + 42)
            val name = zip.decodeToString(p + CENTRAL_HEADER, p + CENTRAL_HEADER + nameLen)
            require(method == METHOD_STORED) { "zip: položka $name je komprimovaná (metoda $method) — tenhle čtenář umí jen STORED" }
            require(localOff in 0..(zip.size - LOCAL_HEADER) && zip.getInt(localOff) == LOCAL_SIG) {
                "zip: poškozená lokální hlavička položky $name"
            }
            // Data starts after the local header's own name and extra lengths, read at offsets 26
            // and 28, which can differ from those in the central record.
            val dataAt = localOff + LOCAL_HEADER + zip.getShort(localOff + 26) + zip.getShort(localOff + 28)
            require(compSize >= 0 && dataAt + compSize <= zip.size) { "zip: data položky $name sahají mimo archiv" }
            val body = zip.copyOfRange(dataAt, dataAt + compSize)
            // Checks against the CRC stored in the central record, not the one in the local
            // header.
            require(Crc32.compute(body) == crc) { "zip: CRC položky $name nesedí — archiv je poškozený" }
            out.add(StoredZipEntry(name, body))
            p += CENTRAL_HEADER + nameLen + extraLen + commentLen
        }
        return out
    }

    private fun findEocd(zip: ByteArray): Int? {
        if (zip.size < EOCD_SIZE) return null
        val lowest = maxOf(0, zip.size - EOCD_SIZE - MAX_COMMENT)
        // Scans backward from the last position where a full end record fits, and the first
        // signature match wins. For example, a 118-byte archive starts the scan at 96.
        for (i in zip.size - EOCD_SIZE downTo lowest) {
            if (zip.getInt(i) == EOCD_SIG) return i
        }
        return null
    }

    /**
     * Writes little-endian, lowest byte first, and returns the next free position so calls can
     * chain through p.
     */
    private fun ByteArray.putInt(at: Int, value: Int): Int {
        this[at] = (value and 0xFF).toByte()
        this[at + 1] = ((value ushr 8) and 0xFF).toByte()
        this[at + 2] = ((value ushr 16) and 0xFF).toByte()
        this[at + 3] = ((value ushr 24) and 0xFF).toByte()
        return at + 4
    }

    private fun ByteArray.putShort(at: Int, value: Int): Int {
        this[at] = (value and 0xFF).toByte()
        this[at + 1] = ((value ushr 8) and 0xFF).toByte()
        return at + 2
    }

    /**
     * Masking with 0xFF stops sign extension of bytes above 127. Values with the top bit set read
     * back as negative Ints, with the same bits that putInt wrote.
     */
    private fun ByteArray.getInt(at: Int): Int =
        (this[at].toInt() and 0xFF) or
            ((this[at + 1].toInt() and 0xFF) shl 8) or
            ((this[at + 2].toInt() and 0xFF) shl 16) or
            ((this[at + 3].toInt() and 0xFF) shl 24)

    private fun ByteArray.getShort(at: Int): Int =
        (this[at].toInt() and 0xFF) or ((this[at + 1].toInt() and 0xFF) shl 8)
}
