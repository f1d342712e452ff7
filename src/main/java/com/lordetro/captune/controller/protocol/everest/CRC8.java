package com.lordetro.captune.controller.protocol.everest;

/**
 * CRC-8 of an Everest payload (polynomial 0x07, most significant bit first, no final xor).
 * EverestTransmission writes it into the header and EverestReception checks it there.
 */
public class CRC8 {

    private static final int POLYNOMIAL = 0x07;

    /**
     * Returns the CRC as an int from 0 to 255, so it compares equal to the unsigned char read
     * from the header. Only the low byte of init is used, e.g. 255 starts from 0xFF.
     */
    public static int computeCrc8(byte[] data, short init) {
        int crc = init & 0xFF;
        for (byte b : data) {
            crc ^= (b & 0xFF);
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x80) != 0) {
                    crc = ((crc << 1) ^ POLYNOMIAL) & 0xFF;
                } else {
                    crc = (crc << 1) & 0xFF;
                }
            }
        }
        return crc;
    }
}
