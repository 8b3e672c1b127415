/*
 * Stand-in for the lookup server's dictionary service (part of the lookup server stand-in, see
 * LookupServer): phoneLib answers whether a newer dictionary exists, and the archive it names is
 * downloaded from here. Both dictionaries are built from the server's numbers (NumberBook) in the
 * triedic stand-in's file format (triedic.TrieDic): the monthly one (type 0, version yyyyMM,
 * "<version>.mdic") holds every number, the incremental one (type 1, version yyyyMMdd,
 * "<version>.edic") the numbers marked or corrected since the data file was read. Each is zipped
 * with a fresh password as one flat entry; phoneLib answers version, download URL, password and the
 * SHA-256 of the extracted file, with each supplier's complaint phone (suppliers.tsv beside this
 * file). Written from the client's calls (LocalNumQuery).
 */
package lookupserver;

import com.sun.net.httpserver.HttpExchange;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import triedic.TrieDic;

public class DictionaryLibrary {
    public static final String PHONE_LIB = "/v2/outer/phoneLib";
    public static final String DOWNLOAD = "/v2/outer/dic/";
    /** Data file: one supplier a line, tab-separated "supplier code, complaint phone". */
    public static final String SUPPLIERS = "stubs/lookupserver/suppliers.tsv";

    private final SecureRandom random = new SecureRandom();
    private final NumberBook book;
    private final LookupServer server;
    // Archive file name -> zip bytes, as handed out by phoneLib.
    private final Map<String, byte[]> archives = new ConcurrentHashMap<>();

    /** Serves the archive downloads on the server; register() adds phoneLib. */
    public DictionaryLibrary(NumberBook book, LookupServer server) {
        this.book = book;
        this.server = server;
        server.registerRaw(DOWNLOAD, this::download);
    }

    public DictionaryLibrary register() {
        server.register(PHONE_LIB, (request, deviceId) -> answer(request));
        return this;
    }

    /**
     * The phoneLib reply to {"data": {"type", "version", ...}}: a newer dictionary of that type than
     * the client's version, or updateAvailable false.
     */
    public String answer(String request) throws Exception {
        JSONObject data = new JSONObject(request).getJSONObject("data");
        int type = data.getInt("type");
        String version = LocalDate.now().format(DateTimeFormatter.ofPattern(type == 0 ? "yyyyMM" : "yyyyMMdd"));
        JSONArray libs = new JSONArray();
        if (version.compareTo(data.optString("version")) > 0) {
            libs.put(build(type, version));
        }
        JSONObject complaintPhones = new JSONObject();
        for (String line : Files.readAllLines(Paths.get(SUPPLIERS), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] fields = line.split("\t");
                complaintPhones.put(fields[0], fields[1]);
            }
        }
        return new JSONObject().put("updateAvailable", libs.length() > 0).put("libs", libs)
                .put("complaintPhoneNumbers", complaintPhones).toString();
    }

    private JSONObject build(int type, String version) throws Exception {
        File dic = File.createTempFile("dictionary", type == 0 ? ".mdic" : ".edic");
        byte[] bytes;
        try {
            TrieDic.write(dic, Integer.parseInt(version), book.dictionary(type == 1));
            bytes = Files.readAllBytes(dic.toPath());
        } finally {
            dic.delete();
        }
        String password = String.format("%016x", random.nextLong());
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        parameters.setFileNameInZip(version + (type == 0 ? ".mdic" : ".edic"));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip, password.toCharArray())) {
            out.putNextEntry(parameters);
            out.write(bytes);
            out.closeEntry();
        }
        String archive = version + (type == 0 ? ".zip" : "_incr.zip");
        archives.put(archive, zip.toByteArray());
        StringBuilder sha256 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            sha256.append(String.format("%02x", b));
        }
        return new JSONObject().put("version", version).put("downloadUrl", server.getUrl() + DOWNLOAD + archive)
                .put("unzipPwd", password).put("dicSha256", sha256.toString());
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] archive = archives.get(exchange.getRequestURI().getPath().substring(DOWNLOAD.length()));
        exchange.sendResponseHeaders(archive == null ? 404 : 200, archive == null ? -1 : archive.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (archive != null) {
                out.write(archive);
            }
        }
    }
}
