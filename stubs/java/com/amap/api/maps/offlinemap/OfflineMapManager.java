// Stand-in for the AMap 3D map SDK (com.amap.api.maps.offlinemap.OfflineMapManager), which downloads city map
// packages from AMap's servers. This one serves a small built-in province/city list and downloads a city's package
// from the app's server stand-in (GET http://api.example:8888/offlinemap/<city code>/), one city at a time on a worker
// thread; a paused download resumes with a Range request. Packages are kept as <files dir>/offlinemap/<code>.dat: a
// complete file is a downloaded city, a partial one a paused download. Listener calls come on the main thread.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        /** status: an OfflineMapStatus state, or EXCEPTION_NETWORK_LOADING; completeCode: percentage done. */
        void onDownload(int status, int completeCode, String downName);

        void onRemove(boolean success, String name, String describe);
    }

    private static final String DATA_URL = "http://api.example:8888/offlinemap/";

    private final ArrayList<OfflineMapProvince> provinces = new ArrayList<>();
    private final File dir;
    private final OfflineMapDownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "offlinemap-download");
            t.setDaemon(true);
            return t;
        }
    });

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
        dir = new File(context.getFilesDir(), "offlinemap");
        add("北京市", "北京市", "010", 1200);
        add("广东省", "广州市", "020", 900, "深圳市", "0755", 1000, "珠海市", "0756", 400);
        add("浙江省", "杭州市", "0571", 800, "宁波市", "0574", 500);
        add("四川省", "成都市", "028", 700);
    }

    /** cities: name, code, size in KB, repeated. A city's state comes from its package file. */
    private void add(String provinceName, Object... cities) {
        OfflineMapProvince province = new OfflineMapProvince(provinceName);
        for (int i = 0; i < cities.length; i += 3) {
            OfflineMapCity city = new OfflineMapCity((String) cities[i], (String) cities[i + 1], 1024L * (Integer) cities[i + 2]);
            long have = file(city).length();
            if (have >= city.getSize()) {
                city.state = OfflineMapStatus.SUCCESS;
                city.completeCode = 100;
            } else if (have > 0) {
                city.state = OfflineMapStatus.PAUSE;
                city.completeCode = (int) (have * 100 / city.getSize());
            }
            province.getCityList().add(city);
        }
        provinces.add(province);
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return provinces;
    }

    /** The cities downloaded completely. */
    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> list = new ArrayList<>();
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.getCityList()) {
                if (city.state == OfflineMapStatus.SUCCESS) {
                    list.add(city);
                }
            }
        }
        return list;
    }

    public OfflineMapCity getItemByCityName(String cityName) {
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.getCityList()) {
                if (city.getCity().equals(cityName)) {
                    return city;
                }
            }
        }
        return null;
    }

    /** Queues the city's download (WAITING), or resumes it from where it stopped. */
    public void downloadByCityName(String cityName) {
        final OfflineMapCity city = getItemByCityName(cityName);
        if (city == null || city.state == OfflineMapStatus.LOADING || city.state == OfflineMapStatus.WAITING
                || city.state == OfflineMapStatus.SUCCESS) {
            return;
        }
        final int job = ++city.job;
        city.state = OfflineMapStatus.WAITING;
        listener.onDownload(OfflineMapStatus.WAITING, city.completeCode, cityName);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                download(city, job);
            }
        });
    }

    /** Stops a running or queued download; the bytes received so far are kept. */
    public void pauseByName(String cityName) {
        OfflineMapCity city = getItemByCityName(cityName);
        if (city != null && (city.state == OfflineMapStatus.LOADING || city.state == OfflineMapStatus.WAITING)) {
            city.job++;
            city.state = OfflineMapStatus.PAUSE;
            listener.onDownload(OfflineMapStatus.PAUSE, city.completeCode, cityName);
        }
    }

    /** Stops any download of the city and deletes its package. */
    public void remove(String cityName) {
        OfflineMapCity city = getItemByCityName(cityName);
        if (city == null) {
            listener.onRemove(false, cityName, "没有该城市");
            return;
        }
        city.job++;
        boolean deleted = !file(city).exists() || file(city).delete();
        city.state = OfflineMapStatus.CHECKUPDATES;
        city.completeCode = 0;
        listener.onRemove(deleted, cityName, "");
    }

    /** Pauses every download and ends the worker. */
    public void destroy() {
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.getCityList()) {
                city.job++;
                if (city.state == OfflineMapStatus.LOADING || city.state == OfflineMapStatus.WAITING) {
                    city.state = OfflineMapStatus.PAUSE;
                }
            }
        }
        worker.shutdownNow();
    }

    private File file(OfflineMapCity city) {
        return new File(dir, city.getCode() + ".dat");
    }

    /** Worker thread: transfers the rest of the package while the job is current. */
    private void download(OfflineMapCity city, int job) {
        if (city.job != job) {
            return;
        }
        File file = file(city);
        long have = file.length();
        int status = OfflineMapStatus.EXCEPTION_NETWORK_LOADING;
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(DATA_URL + city.getCode() + "/").openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (have > 0) {
                c.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                status = OfflineMapStatus.ERROR;
                throw new IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0; // the whole package again
            }
            long total = have + c.getContentLengthLong();
            dir.mkdirs();
            int percent = -1;
            // a stopped job ends after its next read (a blocking read cannot be broken off from another thread),
            // writing nothing more
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0 && city.job == job) {
                    out.write(buffer, 0, n);
                    have += n;
                    if (have * 100 / total != percent) {
                        percent = (int) (have * 100 / total);
                        report(city, job, OfflineMapStatus.LOADING, percent);
                    }
                }
            }
            if (have == total) {
                status = OfflineMapStatus.SUCCESS;
            }
        } catch (IOException e) {
            // status stays an error, unless the download was stopped
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        if (city.job != job) {
            return;
        }
        report(city, job, status, status == OfflineMapStatus.SUCCESS ? 100 : -1);
    }

    /** Applies a worker's news on the main thread, unless the download was stopped meanwhile. */
    private void report(final OfflineMapCity city, final int job, final int status, final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (city.job != job) {
                    return;
                }
                city.state = status == OfflineMapStatus.EXCEPTION_NETWORK_LOADING ? OfflineMapStatus.ERROR : status;
                if (percent >= 0) {
                    city.completeCode = percent;
                }
                listener.onDownload(status, city.completeCode, city.getCity());
            }
        });
    }
}
