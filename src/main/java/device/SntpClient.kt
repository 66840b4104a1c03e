package device

import android.net.TrafficStats
import android.os.SystemClock
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

class SntpClient {
    /**
     * 1970年1月1日到1900年1月1日的秒数
     * January 1, 1970 and January 1, 1900.
     * 2208988800L
     * 毫秒位数
     * 1000L
     * NTP 时间符号位的掩码（0x80 对应的十进制为 128）
     * 0x80
     */

    /*
        封装了 48 字节的数据

        | **偏移** | **数据** | **长度** | **描述** | **示例值** |
        | ---- | ---- | ---- | ---- | ---- |
        | 0 | `LI/VN/Mode` | 1 字节 | 闰秒指示符 (LI)、协议版本号 (VN) 和模式 | `0x1B` |
        | 1 | `stratum` | 1 字节 | 时间服务器的层级 | `0x00` |
        | 2 | `poll` | 1 字节 | 轮询间隔 | `0x00` |
        | 3 | `precision` | 1 字节 | 系统时钟精度 | `0x00` |
        | 4 | `rootDelay` | 4 字节 | 与主参考时钟的往返延迟 | `0x00000000` |
        | 8 | `rootDispersion` | 4 字节 | 主参考时钟的最大误差 | `0x00000000` |
       | 12 | `referenceId` | 4 字节 | 参考时钟标识符 | `0x00000000` |
        | 16 | `referenceTimestamp` | 8 字节 | 参考时间戳 | `0x0000000000000000` |
        | 24 | `originateTimestamp` | 8 字节 | 发起端的时间戳 | `0x0000000000000000` |
        | 32 | `receiveTimestamp` | 8 字节 | 接收端的时间戳 | `0x0000000000000000` |
        | 40 | `transmitTimestamp` | 8 字节 | 发送端的时间戳 | `0x0000000000000000` |
     */


    var ntpTimeMs = 0L

    var responseElapsedRealtime = 0L

    var roundTripDelayMs = 0L

    fun writeTimestamp(s: ByteArray, i: Int, l: Long) {
        // s: bytes array
        // i: 起始索引，写入8个字节的时间戳字段
        // l: 当前的 Unix 时间戳（以毫秒为单位）

        // 1. 秒部分的转换和写入
        // 将毫秒时间戳转换为秒
        val seconds = l / 1000L
        // 加上 NTP 的时间偏移（2208988800s 表示从 1970 年到 1900 年的秒数）
        val ntpSeconds = seconds + 2208988800L
        // 将秒部分写入 bytes array 的前 4 个字节
        // byte[] 类型，存储无符号整数,而Android平台的Kotlin/Java中，字节是有符号的byte类型
        var index = i
        // 写入最高有效字节，将 ntpSeconds 右移 24 位,取高字节,转换为字节byte
        s[index++] = (ntpSeconds shr 24).toByte()
        // 写入第二高有效字节，右移16位
        s[index++] = (ntpSeconds shr 16).toByte()
        // 写入第三高有效字节，右移8位
        s[index++] = (ntpSeconds shr 8).toByte()
        // 最低
        s[index++] = (ntpSeconds shr 0).toByte()

        // 2. 小数部分的转换和写入
        // l - seconds * 1000L计算出当前时间戳的毫秒部分
        // 将其转换为 32 位的小数部分
        // 整个表达式的结果是一个无符号的 32 位整数，可以用于表示 NTP 时间戳中的分数部分
        val fraction = (l - seconds * 1000L) * 0x100000000L / 1000L

        // 写入下一个 4 个字节
        s[index++] = (fraction shr 24).toByte()
        s[index++] = (fraction shr 16).toByte()

        // 第二低有效字节
        s[index++] = (fraction shr 8).toByte()

        // 3. 添加随机的低有效字节
        // 计算一个随机数 (用于 NTP 精度)
        val randomByte = (Math.random() * 0xFF).toInt()

        // 写入最后一个字节
        s[index++] = randomByte.toByte()
    }

    fun readTimestampMillis(s: ByteArray, i: Int): Long {
        // 读取并解析 NTP 秒部分
        val seconds = readUnsignedInt(s, i) - 2208988800L
        // 读取并解析 NTP 小数部分的前 4 个字节
        val fraction = readUnsignedInt(s, i + 4)

        // 计算出毫秒
        val fractionMilliseconds = (fraction * 1000L) / 0x100000000L

        // 将 NTP 时间戳转换为毫秒
        val milliseconds = seconds * 1000L + fractionMilliseconds

        // 返回计算出的毫秒时间戳
        return milliseconds
    }

    fun readUnsignedInt(s: ByteArray, i: Int): Long {
        // 读取字节数组 s 的第 i 个字节
        val firstByte = s[i].toInt()
        // 读取第 i+1 个字节
        val secondByte = s[i + 1].toInt()
        // 读取第 i+2 个字节
        val thirdByte = s[i + 2].toInt()
        // 读取第 i+3 个字节
        val fourthByte = s[i + 3].toInt()

        // 如果首个字节是负数，转换为无符号整数
        val firstUnsignedByte = if ((firstByte and 0x80.toByte().toInt()) == 0x80.toByte().toInt()) {
            (firstByte and 0x7F) + 128
        } else {
            firstByte
        }
        // 如果第二个字节是负数，转换为无符号整数
        val secondUnsignedByte = if ((secondByte and 0x80.toByte().toInt()) == 0x80.toByte().toInt()) {
            (secondByte and 0x7F) + 128
        } else {
            secondByte
        }
        // 如果第三个字节是负数，转换为无符号整数
        val thirdUnsignedByte = if ((thirdByte and 0x80.toByte().toInt()) == 0x80.toByte().toInt()) {
            (thirdByte and 0x7F) + 128
        } else {
            thirdByte
        }
        // 如果第四个字节是负数，转换为无符号整数
        val fourthUnsignedByte = if ((fourthByte and 0x80.toByte().toInt()) == 0x80.toByte().toInt()) {
            (fourthByte and 0x7F) + 128
        } else {
            fourthByte
        }

        // 将四个字节合并成一个大端的无符号32位整数
        return ((firstUnsignedByte.toLong() shl 24) +
                (secondUnsignedByte.toLong() shl 16) +
                (thirdUnsignedByte.toLong() shl 8) +
                fourthUnsignedByte.toLong())
    }

    /**
     * Sends an NTP Request to the given host and processes the response.
     *
     * @param ntpHost host name of the server.
     * @param timeoutMs timeout in milliseconds to wait for the response.
     * @return true if successful, false if not.
     */
    fun requestNtpTime(ntpHost: String, timeoutMs: Int): Boolean {
        var socket: DatagramSocket? = null
        try {
            TrafficStats.setThreadStatsTag(-301989884)
            socket = DatagramSocket().apply {
                soTimeout = timeoutMs
            }
            val address = InetAddress.getByName(ntpHost)
            val bytes = ByteArray(48)
            val requestPacket = DatagramPacket(bytes, bytes.size, address, 123) //123 : 协议固定的端口号
            // set mode = 3 (client) and version = 3
            // mode is in low 3 bits of first byte
            // version is in bits 3-5 of first byte
            bytes[0] = 0x1B // Mode = 3, Version = 3

            // send request
            val requestTime = System.currentTimeMillis() // 发送时间
            val requestTicks = SystemClock.elapsedRealtime()
            writeTimestamp(bytes, 40, requestTime) //  发送时间
            socket.send(requestPacket)

            // read response
            val responsePacket = DatagramPacket(bytes, bytes.size) // byte[48]
            socket.receive(responsePacket)

            // extract the results
            val responseTicks = SystemClock.elapsedRealtime()
            val responseTime = requestTime + (responseTicks - requestTicks)

            val originateTime = readTimestampMillis(bytes, 24) //  发送时间
            val receiveTime = readTimestampMillis(bytes, 32) //  接收NTP的时间
            val transmitTime = readTimestampMillis(bytes, 40) //  NTP时间同步的时间

            /*
             * The fraction part is multiplied by 1000 at first and divided by 2^32 later to
             * avoid double type usage.
             */

            // receiveTime = originateTime + transit + skew
            // responseTime = transmitTime + transit - skew
            // clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime))/2
            //             = ((originateTime + transit + skew - originateTime) +
            //                (transmitTime - (transmitTime + transit - skew)))/2
            //             = ((transit + skew) + (transmitTime - transmitTime - transit + skew))/2
            //             = (transit + skew - transit + skew)/2
            //             = (2 * skew)/2 = skew
            val clockOffset =
                (receiveTime - originateTime + (transmitTime - responseTime)) / 2
            // save our results - use the times on this side of the network latency
            // (response rather than request time)
            ntpTimeMs = responseTime + clockOffset
            responseElapsedRealtime = responseTicks
            roundTripDelayMs = (responseTicks - requestTicks) - (transmitTime - receiveTime)

            return true
        } catch (e: Exception) {
            return false
        } finally {
            socket?.close()
        }
    }

    companion object {
        private const val DIFF_TO_UNIX_TIMESTAMP_SEC = 2208988800L
        private const val MILLIS_TO_SEC = 1000L
        private const val SIGNED_BIT_MASK = 0x80L
        private const val NTP_PORT = 123
        private const val NUM_PACKET_BYTES = 48
        private const val MODE_VN_MASK_BYTE = 0x1B
    }
}
