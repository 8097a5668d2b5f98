/*
 * Stand-in for the MusicCupid HTTP API (http://<host>/musiccupid/api/<name>.jsp), which cannot
 * be reached here. It keeps its state in memory and reads its song catalog from catalog.tsv
 * beside it; its SMS gateway prints each one-time code. Billing answers unpaid: a free-send
 * promotion or a top-up serial exists only where a test's own call makes one.
 * Alone: java stubs/server/ApiServer.java (port 80 on this machine's loopback address, run from
 * the project folder). The tests start it in their own JVM with ApiServer.start().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class ApiServer {
	private static final String API = "/musiccupid/api/";
	private static final String MEDIA = "/musiccupid/media/";
	private static final DateTimeFormatter SEND_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** One message sent through uploadAndSendAPI.jsp. */
	public static class Message {
		public String sender, receiver, shelfId, subShelfId, contentCode, contentType, sendDate, refCode;
		public byte[] recording;
		public boolean paid;
	}

	private static HttpServer server;
	private static final List<String[]> labels = new ArrayList<>();
	private static final List<String[]> songs = new ArrayList<>();
	private static final Map<String, String> oneTimeCodes = new ConcurrentHashMap<>();
	private static final Map<String, String> pushTokens = new ConcurrentHashMap<>();
	private static final Set<String> promotions = ConcurrentHashMap.newKeySet();
	private static final Set<String> serials = ConcurrentHashMap.newKeySet();
	private static final List<Message> messages = new CopyOnWriteArrayList<>();
	private static final AtomicInteger refCodes = new AtomicInteger(1000);
	private static final SecureRandom random = new SecureRandom();
	private static volatile boolean unreachable;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("MusicCupid stand-in API listening on port 80");
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		for (String line : Files.readAllLines(Paths.get("stubs/server/catalog.tsv"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f[0].equals("LABEL")) {
				labels.add(f);
			} else if (f[0].equals("SONG")) {
				songs.add(f);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", ApiServer::handle);
		server.start();
	}

	/** Opens a free-send promotion for this sender; only a test's own call does. */
	public static void grantPromotion(String msisdn) {
		promotions.add(msisdn);
	}

	/** Makes a top-up serial valid for one use; only a test's own call does. */
	public static void registerSerial(String serial) {
		serials.add(serial);
	}

	/** While set, every request is dropped unanswered, as by a server out of reach; only a test's own call sets it. */
	public static void unreachable(boolean down) {
		unreachable = down;
	}

	public static List<Message> messages() {
		return messages;
	}

	public static Map<String, String> pushTokens() {
		return pushTokens;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		if (unreachable) {
			exchange.close();
			return;
		}
		try {
			String path = exchange.getRequestURI().getPath();
			String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
			Map<String, String> p = new HashMap<>();
			decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			byte[] file = null;
			if (type.startsWith("multipart/form-data")) {
				file = filePart(body, type.substring(type.indexOf("boundary=") + 9));
			} else if (type.startsWith("application/x-www-form-urlencoded")) {
				Charset charset = type.contains("charset=") ? Charset.forName(type.substring(type.indexOf("charset=") + 8)) : StandardCharsets.UTF_8;
				decode(new String(body, StandardCharsets.ISO_8859_1), charset, p);
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith(MEDIA + "cover/")) {
				reply(exchange, 200, "image/png", cover(name));
			} else if (path.startsWith(MEDIA + "preview/")) {
				reply(exchange, 200, "audio/wav", preview());
			} else if (path.startsWith(API)) {
				reply(exchange, 200, "text/xml; charset=UTF-8", api(name, p, file, host).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String api(String name, Map<String, String> p, byte[] file, String host) {
		String msisdn = p.get("MSISDN");
		switch (name) {
		case "sendOTP.jsp": {
			if (msisdn == null || !msisdn.matches("66\\d{9}")) {
				return status(false, "400", "Invalid mobile number");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			oneTimeCodes.put(msisdn, code);
			System.out.println("SMS to " + msisdn + ": " + code);
			return status(true, "200", "One-time code sent");
		}
		case "validateOTP.jsp": {
			String code = msisdn == null ? null : oneTimeCodes.get(msisdn);
			if (code == null || !code.equals(p.get("ONETIMEPASS"))) {
				return status(false, "401", "Wrong one-time code");
			}
			oneTimeCodes.remove(msisdn);
			return status(true, "200", "Number confirmed");
		}
		case "RegToken.jsp": {
			if (blank(p.get("TOKEN")) || blank(p.get("GACOUNT"))) {
				return status(false, "400", "No token");
			}
			pushTokens.put(p.get("GACOUNT"), p.get("TOKEN"));
			return status(true, "200", "Token saved");
		}
		case "shelfLabel.jsp": {
			StringBuilder xml = new StringBuilder("<XML>");
			for (String[] l : labels) {
				if (l[1].equals(p.get("SHELF_ID"))) {
					xml.append("<SHELFLABEL>");
					element(xml, "NAMETH", l[3]);
					element(xml, "NAMEEN", l[4]);
					element(xml, "DESC", l[5]);
					element(xml, "TYPE", l[6]);
					element(xml, "LEVEL", l[7]);
					element(xml, "SHELF_ID", l[2]);
					xml.append("</SHELFLABEL>");
				}
			}
			return xml.append("</XML>").toString();
		}
		case "shelfContent.jsp":
		case "search.jsp": {
			String key = blank(p.get("KEY")) ? null : p.get("KEY").toLowerCase(Locale.ROOT);
			StringBuilder xml = new StringBuilder("<XML>");
			for (String[] s : songs) {
				boolean match = name.equals("search.jsp")
						? key != null && (s[4] + "\n" + s[5] + "\n" + s[8] + "\n" + s[9]).toLowerCase(Locale.ROOT).contains(key)
						: s[1].equals(p.get("SHELF_ID"));
				if (match) {
					song(xml, s, host);
				}
			}
			return xml.append("</XML>").toString();
		}
		case "checkPromotions.jsp":
			return promotions.contains(String.valueOf(msisdn))
					? status(true, "200", "Free send promotion")
					: status(false, "402", "No promotion: sending is charged");
		case "uploadAndSendAPI.jsp": {
			Message m = new Message();
			m.sender = p.get("MSISDN_SENDER");
			m.receiver = p.get("MSISDN_RECEIVE");
			m.shelfId = p.get("SHELF_ID");
			m.subShelfId = p.get("SUB_SHELF_ID");
			m.contentCode = p.get("CONTENT_CODE");
			m.contentType = p.get("CONTENT_TYPE_CODE");
			m.sendDate = p.get("SEND_DATE");
			m.recording = file;
			if (blank(m.sender) || blank(m.receiver) || blank(m.contentCode)) {
				return status(false, "400", "Sender, receiver and content are required");
			}
			m.refCode = "R" + refCodes.incrementAndGet();
			m.paid = promotions.remove(m.sender);
			messages.add(m);
			return status(true, "200", m.paid ? "Sent " + m.refCode : "Waiting for payment " + m.refCode);
		}
		case "outbox.jsp":
		case "inbox.jsp": {
			boolean outbox = name.equals("outbox.jsp");
			StringBuilder xml = new StringBuilder("<XML>");
			for (Message m : messages) {
				if (outbox ? m.sender.equals(msisdn) : m.receiver.equals(msisdn) && m.paid && hasCome(m.sendDate)) {
					String tag = outbox ? "OUTBOXDATA" : "INBOXDATA";
					xml.append('<').append(tag).append('>');
					element(xml, outbox ? "TO_MSISDN" : "FROM_MSISDN", outbox ? m.receiver : m.sender);
					element(xml, "CONTENTCODE", m.contentCode);
					element(xml, "CONTENTTYPE_ID", m.contentType);
					element(xml, "RECORDTYPE", m.recording != null ? "VOICE" : "SONG");
					element(xml, "LISTENFLAG", "N");
					element(xml, "SENDDATE", m.sendDate);
					if (outbox) {
						element(xml, "REF_CODE", m.refCode);
						element(xml, "MSG_STATUS", m.paid ? "1" : "3");
					}
					xml.append("</").append(tag).append('>');
				}
			}
			return xml.append("</XML>").toString();
		}
		case "topup.jsp": {
			for (Message m : messages) {
				if (!m.paid && m.refCode.equals(p.get("REF_CODE")) && m.sender.equals(msisdn)
						&& serials.remove(String.valueOf(p.get("SERIAL_CODE")))) {
					m.paid = true;
					return status(true, "200", "Message " + m.refCode + " is paid");
				}
			}
			return status(false, "404", "Serial code not accepted");
		}
		default:
			return status(false, "404", "Unknown API " + name);
		}
	}

	private static void song(StringBuilder xml, String[] s, String host) {
		xml.append("<CONTENT>");
		element(xml, "CONTENTCODE", s[3]);
		element(xml, "SONGNAME_TH", s[4]);
		element(xml, "SONGNAME_EN", s[5]);
		element(xml, "ALBUMNAME_TH", s[6]);
		element(xml, "ALBUMNAME_EN", s[7]);
		element(xml, "ARTISTNAME_TH", s[8]);
		element(xml, "ARTISTNAME_EN", s[9]);
		element(xml, "ALBUMCOVER", host + MEDIA + "cover/" + s[3] + ".png");
		element(xml, "PREVIEW_CONTENT", host + MEDIA + "preview/" + s[3] + ".wav");
		element(xml, "CONTENTTYPE_ID", s[10]);
		element(xml, "SHELF_ID", s[2]);
		element(xml, "SUB_SHELF_ID", s[1].equals(s[2]) ? "0" : s[1]);
		xml.append("</CONTENT>");
	}

	private static boolean hasCome(String sendDate) {
		try {
			return !LocalDateTime.parse(sendDate, SEND_DATE).isAfter(LocalDateTime.now());
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static boolean blank(String value) {
		return value == null || value.trim().isEmpty();
	}

	private static String status(boolean ok, String code, String detail) {
		StringBuilder xml = new StringBuilder("<XML>");
		element(xml, "STATUS", ok ? "OK" : "FAIL");
		element(xml, "STATUS_CODE", code);
		element(xml, "STATUS_DETAIL", detail);
		return xml.append("</XML>").toString();
	}

	private static void element(StringBuilder xml, String tag, String value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		xml.append('<').append(tag).append('>').append(text).append("</").append(tag).append('>');
	}

	private static void decode(String pairs, Charset charset, Map<String, String> into) {
		if (pairs == null || pairs.isEmpty()) {
			return;
		}
		for (String pair : pairs.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
	}

	/** The bytes of the multipart part named "file", or null when there is none. */
	private static byte[] filePart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"file\"");
		if (part < 0) {
			return null;
		}
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n--" + boundary, start);
		return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A cover image: a square in a colour of its own for each song. */
	private static byte[] cover(String name) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A preview clip: one second of a 440 Hz tone as 8 kHz, 8-bit mono WAV. */
	private static byte[] preview() throws IOException {
		byte[] samples = new byte[8000];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (byte) (60 * Math.sin(2 * Math.PI * 440 * i / 8000));
		}
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
				AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
