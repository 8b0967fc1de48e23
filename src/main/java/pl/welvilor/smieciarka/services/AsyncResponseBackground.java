package pl.welvilor.smieciarka.services;

import pl.welvilor.smieciarka.AsyncResponse;

/**
 * Callbacks of the background uploads to the www server, one per upload task.
 */
public interface AsyncResponseBackground extends AsyncResponse {
    /**
     * sendGPSdataStringToWWW calls this from onPostExecute with "-2", "-3", "-4" or the server's
     * raw reply.
     */
    void sendGPSdataStringToWWWProcessFinish(String output);
    void sendRubbishDumpDataStringToWWWProcessFinish(String output);
    void sendRealizationStringToWWWProcessFinish(String output);
    void sendImagesToWWWProcessFinish(String output);
    void prepareAndSendRFIDProcessFinish(String output);
    void prepareAndSendSYNCHROProcessFinish(String output);
}
