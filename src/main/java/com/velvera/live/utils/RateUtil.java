/*
 * Parses an HLS master playlist fetched over HTTP into one StreamInfo per variant stream, pairing
 * each variant's RESOLUTION with its absolute URI. getStreamInfo reads the playlist line by line.
 * It resolves relative variant URIs against the playlist's directory, which getDirectoryPath
 * derives from the playlist URL.
 */
package com.velvera.live.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RateUtil {

    public static List<StreamInfo> getStreamInfo(String m3u8URL) throws Exception {
        List<StreamInfo> streamInfoList = new ArrayList<>();
        HttpURLConnection connection = (HttpURLConnection) new URL(m3u8URL).openConnection();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String line;
        String streamURL;
        // Cleared at each variant tag, so a variant without RESOLUTION has null.
        String resolution = null;
        String directoryPath = getDirectoryPath(m3u8URL);

        try {
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    resolution = null;
                    Pattern resolutionPattern = Pattern.compile("RESOLUTION=(\\d+x\\d+)");
                    Matcher resolutionMatcher = resolutionPattern.matcher(line);
                    if (resolutionMatcher.find()) {
                        resolution = resolutionMatcher.group(1);
                    }
                    // The URI line follows its tag, and reading it here consumes it. If that line
                    // starts with '#', it is not checked for a tag and the variant is dropped.
                    streamURL = reader.readLine();
                    if (streamURL != null && !streamURL.startsWith("#")) {
                        String streamURLFull = new URL(new URL(directoryPath), streamURL).toString();
                        streamInfoList.add(new StreamInfo(streamURLFull, resolution));
                    }
                }
            }
        } finally {
            reader.close();
        }
        return streamInfoList;
    }

    public static String getDirectoryPath(String urlString) {
        // Keeps everything up to and including the last slash.
        return urlString.substring(0, urlString.lastIndexOf('/') + 1);
    }
}
