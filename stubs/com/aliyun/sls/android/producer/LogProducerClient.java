// Stand-in for the Aliyun SLS Android log producer (com.aliyun.sls.android.producer), which no registry here serves:
// sends nothing; addLog keeps the log in LOGS, answers LOG_PRODUCER_OK and reports the "send" to the callback with
// result code 0 (success).
package com.aliyun.sls.android.producer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogProducerClient {
    public static final List<Log> LOGS = new CopyOnWriteArrayList<>();

    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    public LogProducerConfig getConfig() {
        return config;
    }

    public LogProducerResult addLog(Log log, int flush) {
        if (log == null) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        LOGS.add(log);
        if (callback != null) {
            // Both sizes are the raw content length, because nothing is compressed here.
            int bytes = log.getContent().toString().getBytes(StandardCharsets.UTF_8).length;
            callback.onCall(0, UUID.randomUUID().toString(), "", bytes, bytes);
        }
        return LogProducerResult.LOG_PRODUCER_OK;
    }
}
