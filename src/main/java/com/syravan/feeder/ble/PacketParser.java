/*
 * Converts between byte arrays and hex strings, builds outgoing command frames, and decodes
 * incoming packets into StatusListener calls. dispatchPacket renders the packet as uppercase hex,
 * takes the type from the second byte and reads payload fields from hex offset 6, the fourth byte,
 * as unsigned values. A listener must be set with setListener before a packet reaches a callback.
 * Types not in the switch are ignored.
 */
package com.syravan.feeder.ble;

import cn.galridor.common.log.LogPaths;

import com.syravan.feeder.FeederUtils;

public class PacketParser
{
    /**
     * Expects uppercase digits, so callers uppercase first; any other character gives -1.
     */
    private static byte charToNibble(char hexChar) {
        return (byte) "0123456789ABCDEF".indexOf(hexChar);
    }

    /**
     * Pads to an even length, e.g. 5 → "05", 0x123 → "0123".
     */
    public static String toHex(int number) {
        String hexString = Integer.toHexString(number);
        return hexString.length() % 2 != 0 ? "0" + hexString : hexString;
    }

    /**
     * A frame is "55" + type + the arguments joined. Type is padded to even length; a non-null
     * argument shorter than two characters gets a leading 0, longer ones are kept as is, and null
     * adds nothing. Examples: ("51") → "5551", ("1001", "2d") → "5510012d". Padding is written
     * back into the caller's array.
     */
    public static String buildFrame(String type, String... dataArray) {
        String result = "";
        // If the length of type is not an even number,
        // add 0 as prefix
        type = String.valueOf(type);
        if (type.length() % 2 != 0) {
            type = "0" + type;
        }
        if (dataArray != null && dataArray.length > 0) {
            for (int i = 0; i < dataArray.length; i++) {
                if (dataArray[i] != null) {
                    // If the length of an element is less than 2, add 0 as prefix
                    if (dataArray[i].length() < 2) {
                        dataArray[i] = "0" + dataArray[i];
                    }
                    result += dataArray[i];
                } else {
                    result += "";
                }
            }
            // dataArray is not empty
            result = "55" + type + result;
        } else {
            result = "55" + type;
        }
        return result;
    }

    /**
     * Two uppercase hex characters per byte; the 0xFF mask reads negative bytes as 0..255, e.g.
     * {0x0A, (byte)0xFF} → "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer(bytes.length);
        String temp;
        for (int i = 0; i < bytes.length; i++) {
            temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length() < 2) {
                buffer.append(0);
            }
            buffer.append(temp.toUpperCase());
        }
        return buffer.toString();
    }

    /**
     * 16进制字符串转字节数组
     *
     * @param hexstring
     *            16进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hexstring) {
        byte[] bytes;
        int i, indexForChar;
        char[] hexChars;

        if (hexstring == null || hexstring.equals(""))
            return null;

        int stringLength = hexstring.length();

        hexstring = hexstring.toUpperCase();
        hexChars = hexstring.toCharArray();
        // Uppercasing first lets lowercase digits work; an odd trailing character is dropped by
        // the length/2 loop, e.g. "0a1F3" → {0x0A, 0x1F}.
        bytes = new byte[stringLength / 2];
        for (i = 0; i < stringLength / 2; i++) {
            indexForChar = (charToNibble(hexChars[2 * i])) << 4;
            indexForChar = indexForChar | charToNibble(hexChars[2 * i + 1]);
            bytes[i] = (byte) indexForChar;
        }

        return bytes;
    }

    /**
     * Reads two decimal digits at a time and appends each as a padded hex pair, e.g. "1025" → "0a"
     * + "19" = "0a19". The length must be even, since substring(i, i+2) runs past the end
     * otherwise; null or empty gives null.
     */
    public static String decimalPairsToHex(String decimalPairs) {
        String result = "";
        if (decimalPairs == null || decimalPairs.equals("")) {
            return null;
        }
        decimalPairs = decimalPairs.toUpperCase();
        int stringLength = decimalPairs.length();
        for (int i = 0; i < stringLength; i += 2) {
            result += toHex(Integer.parseInt(decimalPairs.substring(i, i + 2)));
        }
        return result;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    private StatusListener listener;

    public void dispatchPacket(byte[] packet) {
        String packetHex = bytesToHex(packet);
        // packet[1] is a signed byte; every listed type is below 0x80, so the (byte) casts leave
        // them unchanged.
        int packetType = packet[1];
        int data;
        String SN;
        switch (packetType) {
        case 0x01: {
            // Hex characters 6..9 are bytes 3 and 4 read as one big-endian unsigned 16-bit value,
            // so 0xFFFF gives the 65535 that onTemperature treats as an error.
            data = parseHexInt(packetHex.substring(6, 10));
            listener.onTemperature(data);
            LogPaths.log("receive: " + packetHex + "(温度：" + data + ")\n");
            break;
        }
        case 0x02: {
            // Byte 3 is x and byte 4 is y, each 0..255.
            int angleX = parseHexInt(packetHex.substring(6, 8));
            int angleY = parseHexInt(packetHex.substring(8, 10));
            listener.onAngle(angleX, angleY);
            LogPaths.log("receive: " + packetHex + "(角度：" + angleY + ")\n");
            break;
        }
        case 0x03: {
            data = parseHexInt(packetHex.substring(6, 8));
            listener.onBattery(data);
            LogPaths.log("receive: " + packetHex + "(电量：" + data + ")\n");
            break;
        }
        case 0x04: {
            String feedTime = "";
            // the year is sent as two bytes, so two hex strings are required
            feedTime += parseHexInt(packetHex.substring(6, 8));
            feedTime += parseHexInt(packetHex.substring(8, 10));
            feedTime += "-";
            // Each byte is appended as an unpadded decimal, so single-digit fields have no leading
            // zero.
            feedTime += parseHexInt(packetHex.substring(10, 12));
            feedTime += "-";
            feedTime += parseHexInt(packetHex.substring(12, 14));
            feedTime += " ";
            feedTime += parseHexInt(packetHex.substring(14, 16));
            feedTime += ":";
            feedTime += parseHexInt(packetHex.substring(16, 18));
            feedTime += ":";
            feedTime += parseHexInt(packetHex.substring(18, 20));
            FeederUtils.logTrace("feed time:" + feedTime);
            listener.onFeedTime(feedTime);
            LogPaths.log("receive: " + packetHex + "(饮奶：" + feedTime + ")\n");
            break;
        }
        case 0x06: {
            // Read SN
            SN = packetHex.substring(13);
            FeederUtils.logTrace("sn:" + SN);
            listener.onSerialNumber(SN);
            LogPaths.log("receive: " + packetHex + "(序列号：" + SN + ")\n");
            break;
        }
        case 0x07: {
            // Read ROM version
            String version = parseHexInt(packetHex.substring(6, 8)) + "."
                    + parseHexInt(packetHex.substring(8, 10));
            FeederUtils.logTrace("rom_ver:" + version);
            listener.onRomVersion(version);
            LogPaths.log("receive: " + packetHex + "(固件版本：" + version + ")\n");
            break;
        }
        case 0x08: {
            data = parseHexInt(packetHex.substring(6, 8));
            FeederUtils.logTrace("warm_open:" + data);
            listener.onWarmOpen(data);
            LogPaths.log("receive: " + packetHex + "(加热开关：" + data + ")\n");
            break;
        }
        case (byte) 0x14: {
            // Only logged; no listener is called for this type.
            data = parseHexInt(packetHex.substring(6, 8));
            FeederUtils.logTrace("tem_f_status:" + data);
            break;
        }
        case (byte) 0x13: {
            // Read Temperature F
            data = parseHexInt(packetHex.substring(6, 8));
            FeederUtils.logTrace("tem_f:" + data);
            listener.onTempSetting(data);
            LogPaths.log("receive: " + packetHex + "(温度阈值：" + data + ")\n");
            break;
        }
        case (byte) 0x15: {
            // Read warm device status
            data = parseHexInt(packetHex.substring(6, 8));
            listener.onWarmStatus(data);
            LogPaths.log("receive: " + packetHex + "(加热状态：" + data + ")\n");
            break;
        }
        case (byte) 0x24: {
            // Read feed temp setting
            data = parseHexInt(packetHex.substring(6, 8));
            FeederUtils.logTrace("feed_temp:" + data);
            listener.onFeedTemp(data);
            LogPaths.log("receive: " + packetHex + "(饮奶温度：" + data + ")\n");
            break;
        }
        case (byte) 0x26: {
            // Read bottle type
            data = parseHexInt(packetHex.substring(6, 8));
            listener.onBottleType(data);
            LogPaths.log("receive: " + packetHex + "(瓶体类型：" + data + ")\n");
            break;
        }
        case (byte) 0x16: {
            // Read working status
            data = parseHexInt(packetHex.substring(6, 8));
            FeederUtils.logTrace("work_status:" + data);
            listener.onWorkStatus(data);
            LogPaths.log("receive: " + packetHex + "(工作模式：" + data + ")\n");
            break;
        }
        case (byte) 0x17: {
            // Read angle alarm device status
            data = parseHexInt(packetHex.substring(6, 8));
            FeederUtils.logTrace("angle_alarm_status:" + data);
            listener.onAngleAlarm(data);
            LogPaths.log("receive: " + packetHex + "(角度报警功能开关：" + data + ")\n");
            break;
        }
        case (byte) 0x22: {
            // Read battery flag
            data = parseHexInt(packetHex.substring(6, 8));
            FeederUtils.logTrace("battery_flag:" + data);
            listener.onBatteryFlag(data);
            LogPaths.log("receive: " + packetHex + "(低电量标志：" + data + ")\n");
            break;
        }
        case (byte) 0x23: {
            // Read devic adapter flag
            data = parseHexInt(packetHex.substring(6, 8));
            FeederUtils.logTrace("adapter_flag:" + data);
            listener.onAdapterFlag(data);
            LogPaths.log("receive: " + packetHex + "(适配器标志：" + data + ")\n");
            break;
        }
        default:
            break;
        }

    }

    /**
     * Integer.parseInt throws NumberFormatException on non-hex input.
     */
    public int parseHexInt(String hex) {
        return Integer.parseInt(hex, 16);
    }

}
