/*
 * Carries the values of a log header, such as sample timing and counts, sizes, a CRC and start and
 * last timestamps, through public fields and getter/setter pairs. Setters store values unchanged,
 * and only the two timestamp getters transform what they return, so a set followed by a get can
 * give a different timestamp.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

public class BrivotecBLELogHeader {
    /**
     * CUID is the only long field; every other header value is an int.
     */
    public long CUID;
    public int type;
    public int version;
    public int sample_time;
    public int log_id;
    public int header_size;
    public int samples_count;
    public int sample_length;
    public int current_samples;
    public int spare_bytes;
    public int utc_start_log_timestamp;
    public int utc_last_log_timestamp;
    public int last_sample_index;
    public int crc;

    public long getCUID() {
        return CUID;
    }

    public int getCrc() {
        return crc;
    }

    public int getCurrent_samples() {
        return current_samples;
    }

    public int getHeader_size() {
        return header_size;
    }

    public int getLast_sample_index() {
        return last_sample_index;
    }

    public int getLog_id() {
        return log_id;
    }

    public int getSample_length() {
        return sample_length;
    }

    public int getSample_time() {
        return sample_time;
    }

    public int getSamples_count() {
        return samples_count;
    }

    public int getSpare_bytes() {
        return spare_bytes;
    }

    public int getType() {
        return type;
    }

    /**
     * Subtracts the remainder of division by 3600, e.g. 7325 gives 7325 - 125 = 7200 while the
     * field keeps 7325. Java's % keeps the dividend's sign, so -3700 becomes -3700 - (-100) =
     * -3600, moving toward zero.
     */
    public int getUtc_last_log_timestamp() {

        // truncated to the start of the hour

        return utc_last_log_timestamp - utc_last_log_timestamp%3600;
    }

    /**
     * Same arithmetic as the last-timestamp getter: 3600 stays 3600 and 3599 gives 0, since only
     * whole multiples of 3600 are kept.
     */
    public int getUtc_start_log_timestamp() {

        // truncated to the start of the hour

        return utc_start_log_timestamp - utc_start_log_timestamp%3600;
    }

    public int getVersion() {
        return version;
    }

    public void setCUID(long CUID) {
        this.CUID = CUID;
    }

    public void setCrc(int crc) {
        this.crc = crc;
    }

    public void setCurrent_samples(int current_samples) {
        this.current_samples = current_samples;
    }

    public void setHeader_size(int header_size) {
        this.header_size = header_size;
    }

    public void setLast_sample_index(int last_sample_index) {
        this.last_sample_index = last_sample_index;
    }

    public void setLog_id(int log_id) {
        this.log_id = log_id;
    }

    public void setSample_length(int sample_length) {
        this.sample_length = sample_length;
    }

    public void setSample_time(int sample_time) {
        this.sample_time = sample_time;
    }

    public void setSamples_count(int samples_count) {
        this.samples_count = samples_count;
    }

    public void setSpare_bytes(int spare_bytes) {
        this.spare_bytes = spare_bytes;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUtc_last_log_timestamp(int utc_last_log_timestamp) {
        this.utc_last_log_timestamp = utc_last_log_timestamp;
    }

    public void setUtc_start_log_timestamp(int utc_start_log_timestamp) {
        this.utc_start_log_timestamp = utc_start_log_timestamp;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
