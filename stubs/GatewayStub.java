/*
 * GatewayStub: a small stand-in for the SMS / MMS / WAP Push gateway that the library talks to.
 * It is NOT part of the library: the real gateway is a server these machines lack. It listens on
 * 127.0.0.1 only, on SERVER_PORT (SMS), MMS_SERVER_PORT (MMS) and WapPush_SERVER_PORT (WAP Push) of
 * thirdparty.properties, checks BIND against the accounts found there, and speaks the protocol as
 * the client writes and reads it (12-byte header: length, command id, seqno). Every answer is
 * computed from what came in. JDK only.
 *
 * Run alone:  java stubs/GatewayStub.java [path/to/thirdparty.properties]
 * then type on its standard input:
 *   sms <from> <to> <text>                    an MO SMS (DELIVER, command 4) on the SMS link
 *   wap <from> <to> <text>                    a DELIVER (command 4) on the WAP Push link
 *   mms <from> <to> <subject> <file> [...]    an MMS DELIVER (command 7) on the MMS link
 */
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

public class GatewayStub {
	public static final String SMS = "sms", MMS = "mms", WAP = "wap";

	/** false: SUBMITs are logged but left without response (the client must send them again) */
	public volatile boolean answerSubmits = true;

	/** true: every BIND is refused (the connection is left open, as for a wrong password) */
	public volatile boolean refuseBinds;

	/** true: a frame with a body goes out in two TCP segments, the second 200 ms after the first */
	public volatile boolean splitBodies;

	private final Properties conf;
	private final List<ServerSocket> servers = new ArrayList<>();
	private final Map<String, Link> links = new HashMap<>(); // the last bound connection of each kind
	private final List<String> lines = new ArrayList<>();
	private final Map<String, String[]> longParts = new HashMap<>();
	private final AtomicInteger msgIds = new AtomicInteger(), seqnos = new AtomicInteger();
	private final Timer timer = new Timer(true);

	public GatewayStub(Properties conf) {
		this.conf = conf;
	}

	public void start() throws IOException {
		listen(SMS, "SERVER_PORT", "USERNAME", "PASSWORD");
		listen(MMS, "MMS_SERVER_PORT", "USERNAME_MMS", "PASSWORD_MMS");
		listen(WAP, "WapPush_SERVER_PORT", "USERNAME_WAPPUSH", "PASSWORD_WAPPUSH");
		timer.schedule(new TimerTask() { // its own ACTIVE_TEST now and then
			public void run() {
				for (String kind : new String[] { SMS, MMS, WAP })
					activeTest(kind);
			}
		}, 20000, 20000);
	}

	public void close() throws IOException {
		timer.cancel();
		for (ServerSocket s : servers)
			s.close();
		synchronized (links) {
			for (Link l : links.values())
				l.socket.close();
		}
	}

	private void listen(String kind, String portKey, String userKey, String passKey) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(conf.getProperty(portKey).trim()), 50,
				InetAddress.getLoopbackAddress());
		servers.add(server);
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Link link = new Link(kind, server.accept(), conf.getProperty(userKey, "").trim(),
							conf.getProperty(passKey, "").trim());
					Thread r = new Thread(link, "stub-" + kind);
					r.setDaemon(true);
					r.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "stub-accept-" + kind);
		t.setDaemon(true);
		t.start();
	}

	// ---------------------------------------------------------------- what it has printed

	void print(String line) {
		synchronized (lines) {
			lines.add(line);
			lines.notifyAll();
		}
		System.out.println("[gateway] " + line);
	}

	/** the lines printed so far that contain every one of the parts */
	public List<String> printed(String... parts) {
		List<String> found = new ArrayList<>();
		synchronized (lines) {
			next: for (String l : lines) {
				for (String p : parts)
					if (!l.contains(p))
						continue next;
				found.add(l);
			}
		}
		return found;
	}

	/** waits until `count` printed lines contain every one of the parts */
	public List<String> await(int count, long millis, String... parts) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		synchronized (lines) {
			while (printed(parts).size() < count && System.currentTimeMillis() < end)
				lines.wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return printed(parts);
	}

	// ---------------------------------------------------------------- to the client

	public void activeTest(String kind) {
		send(kind, frame(2, seqnos.incrementAndGet(), new byte[0]));
	}

	/** an MO SMS (kind SMS) or a WAP Push link DELIVER (kind WAP); a text too long for one goes in parts;
	 *  `missingPart` (1..n, 0 for none) is left out */
	public void deliverSms(String kind, String from, String to, String text, int missingPart) {
		boolean ascii = text.chars().allMatch(c -> c < 128);
		byte fmt = (byte) (ascii ? 0 : 8);
		Charset cs = Charset.forName(ascii ? "ISO-8859-1" : "UTF-16BE");
		int single = ascii ? 140 : 70, per = ascii ? 134 : 67;
		if (text.length() <= single) {
			send(kind, deliver(0, to, from, fmt, text.getBytes(cs)));
			return;
		}
		int total = (text.length() + per - 1) / per, ref = msgIds.incrementAndGet() & 0xff;
		for (int n = 1; n <= total; n++) {
			if (n == missingPart)
				continue;
			byte[] part = text.substring((n - 1) * per, Math.min(text.length(), n * per)).getBytes(cs);
			ByteBuffer b = ByteBuffer.allocate(6 + part.length);
			b.put(new byte[] { 5, 0, 3, (byte) ref, (byte) total, (byte) n }).put(part);
			send(kind, deliver(0, to, from, fmt, b.array()));
		}
	}

	/** an MMS DELIVER (command 7) with the files given */
	public void deliverMms(String from, String to, String subject, File... files) throws IOException {
		ByteArrayOutputStream heads = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(heads);
		h.writeInt(files.length);
		for (int i = 0; i < files.length; i++) {
			byte[] content = Files.readAllBytes(files[i].toPath());
			h.writeInt(i + 1);
			h.writeInt(content.length);
			h.write(fixed(files[i].getName(), 256));
			data.write(content);
		}
		data.writeTo(heads);
		ByteBuffer b = ByteBuffer.allocate(379 + heads.size());
		b.put(fixed("1", 8)).put(fixed(conf.getProperty("MMS_INTERSERVICEID", ""), 8)).put(new byte[8]);
		b.put(ByteBuffer.allocate(25).putInt(0x4d4d).putInt(msgIds.incrementAndGet()).array());
		b.put(new byte[30]).put(fixed("6.3.0", 10)).put(fixed(from, 32)).put(fixed(to, 32)).putInt(0);
		b.put(fixed(subject, 120)).put(new byte[6 + 32 + 10]).putInt(0).put(new byte[20]);
		b.put(fixed(new Date().toString(), 30)).put(heads.toByteArray());
		send(MMS, frame(7, seqnos.incrementAndGet(), b.array()));
		print("MMS DELIVER sent from=" + from + " to=" + to + " subject=" + subject + " files=" + files.length);
	}

	/** the SMS DELIVER layout that message.sms.DELIVER.toDELIVER reads; msgId 1 is a status report */
	private byte[] deliver(int msgId, String destId, String srcId, byte fmt, byte[] content) {
		ByteBuffer b = ByteBuffer.allocate(98 + 160);
		b.put(fixed("1", 8)).put(fixed(conf.getProperty("INTERSERVICEID", ""), 8)).putInt(0).putInt(msgId);
		b.put(new byte[8]).put(fixed(destId, 21)).put(new byte[10]).put(fmt).put(fixed(srcId, 32)).put((byte) 0);
		b.put((byte) content.length).put(content);
		return frame(4, seqnos.incrementAndGet(), b.array());
	}

	private void send(String kind, byte[] frame) {
		Link link;
		synchronized (links) {
			link = links.get(kind);
		}
		if (link == null) {
			print(kind.toUpperCase() + " no client bound: nothing sent");
			return;
		}
		link.write(frame);
	}

	static byte[] frame(int command, int seqno, byte[] body) {
		return ByteBuffer.allocate(12 + body.length).putInt(12 + body.length).putInt(command).putInt(seqno)
				.put(body).array();
	}

	static byte[] fixed(String s, int width) {
		return Arrays.copyOf(s.getBytes(), width);
	}

	static String text(ByteBuffer b, int width) {
		byte[] a = new byte[width];
		b.get(a);
		return new String(a).replace("\0", "").trim();
	}

	static String decode(byte[] a, int from, int to, int fmt) {
		String cs = fmt == 8 ? "UTF-16BE" : fmt == 15 ? "GBK" : "ISO-8859-1";
		return new String(a, from, Math.max(0, to - from), Charset.forName(cs)).replace("\0", "");
	}

	// ---------------------------------------------------------------- one client connection

	class Link implements Runnable {
		final String kind, user, pass;
		final Socket socket;
		final OutputStream out;
		final String name;

		Link(String kind, Socket socket, String user, String pass) throws IOException {
			this.kind = kind;
			this.socket = socket;
			this.user = user;
			this.pass = pass;
			this.out = socket.getOutputStream();
			this.name = kind.toUpperCase();
		}

		synchronized void write(byte[] frame) {
			try {
				int first = splitBodies && frame.length > 12 ? 12 + (frame.length - 12) / 2 : frame.length;
				out.write(frame, 0, first);
				out.flush();
				if (first < frame.length) {
					Thread.sleep(200);
					out.write(frame, first, frame.length - first);
					out.flush();
				}
			} catch (IOException | InterruptedException e) {
				print(name + " write failed: " + e.getMessage());
			}
		}

		public void run() {
			try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
				while (true) {
					int len = in.readInt(), command = in.readInt(), seqno = in.readInt();
					byte[] body = new byte[Math.max(0, len - 12)];
					in.readFully(body);
					if (!handle(command, seqno, ByteBuffer.wrap(body)))
						break;
				}
			} catch (EOFException e) {
				print(name + " client closed the connection");
			} catch (IOException e) {
				print(name + " connection ended: " + e.getMessage());
			} finally {
				synchronized (links) {
					links.remove(kind, this);
				}
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		/** false: close the connection */
		boolean handle(int command, int seqno, ByteBuffer b) throws IOException {
			switch (command) {
			case 0: // BIND
				b.get();
				String u = text(b, 8), p = text(b, 8);
				boolean ok = !refuseBinds && u.equals(user) && p.equals(pass);
				write(frame(0x80000000, seqno, new byte[] { (byte) (ok ? 0 : 1) }));
				print(name + " BIND user=" + u + (ok ? " accepted" : " refused: wrong user or password"));
				if (ok)
					synchronized (links) {
						links.put(kind, this);
					}
				return true; // a refused client closes the connection itself
			case 2:
				write(frame(0x80000002, seqno, new byte[0]));
				print(name + " ACTIVE_TEST seq=" + seqno + " answered");
				return true;
			case 0x80000002:
				print(name + " ACTIVE_TEST_RESP seq=" + seqno);
				return true;
			case 3:
				submit(seqno, b);
				return true;
			case 6:
				mmsSubmit(seqno, b);
				return true;
			case 8:
				wapSubmit(seqno, b);
				return true;
			case 0x80000004:
			case 0x80000005:
			case 0x80000007:
				print(name + " DELIVER answered: 0x" + Integer.toHexString(command) + " seq=" + seqno
						+ (b.hasRemaining() ? " result=" + b.get() : ""));
				return true;
			default:
				print(name + " unknown command 0x" + Integer.toHexString(command) + " seq=" + seqno);
				return true;
			}
		}

		/** SUBMIT_RESP / MMS SUBMIT_RESP / WAP Push RESP: result 0 and a message id; the id is returned */
		int[] answer(int command, int seqno) {
			int[] id = { (int) (System.currentTimeMillis() / 1000), msgIds.incrementAndGet() };
			boolean answering = answerSubmits;
			if (answering)
				write(frame(command, seqno, ByteBuffer.allocate(9).put((byte) 0).putInt(id[0]).putInt(id[1]).array()));
			else
				print(name + " seq=" + seqno + " left without response");
			return answering ? id : null;
		}

		void submit(int seqno, ByteBuffer b) {
			b.position(8 + 8 + 4);
			int resend = b.getInt();
			b.position(b.position() + 8);
			int pkTotal = b.get(), pkNumber = b.get();
			b.position(b.position() + 10 + 1 + 32 + 1);
			int fmt = b.get() & 0xff;
			b.position(b.position() + 2 + 6);
			String src = text(b, 21), dest = text(b, 32);
			b.get();
			int length = b.get() & 0xff;
			byte[] content = new byte[160];
			b.get(content);
			String linkId = text(b, 20);
			text(b, 20);
			String appName = text(b, 5);
			boolean udh = length >= 6 && content[0] == 5 && content[1] == 0 && content[2] == 3;
			String msg = decode(content, udh ? 6 : 0, Math.min(length, 160), fmt);
			String part = udh ? " part=" + content[5] + "/" + content[4] + " ref=" + (content[3] & 0xff) : "";
			print("SMS SUBMIT seq=" + seqno + " bytes=" + (12 + b.capacity()) + " src=" + src + " dest=" + dest + " fmt=" + fmt + " pk=" + pkNumber
					+ "/" + pkTotal + part + " resend=" + resend + " linkID=" + linkId + " appName=" + appName
					+ " text=" + msg);
			if (udh) {
				String key = src + "/" + dest + "/" + content[3];
				synchronized (longParts) {
					String[] parts = longParts.computeIfAbsent(key, k -> new String[content[4]]);
					parts[content[5] - 1] = msg;
					if (!Arrays.asList(parts).contains(null)) {
						longParts.remove(key);
						print("SMS joined " + parts.length + " parts src=" + src + " dest=" + dest + " text="
								+ String.join("", parts));
					}
				}
			}
			int[] id = answer(0x80000003, seqno);
			if (id == null)
				return;
			ByteBuffer report = ByteBuffer.allocate(160).putInt(id[0]).putInt(id[1]).put(fixed("DELIVRD", 7));
			write(deliver(1, src, dest, (byte) 0, report.array()));
			print("SMS report DELIVRD sent for seq=" + seqno + " id=" + String.format("%08x%08x", id[0], id[1]));
		}

		void mmsSubmit(int seqno, ByteBuffer b) throws IOException {
			b.position(8);
			String service = text(b, 8);
			b.position(b.position() + 8 + 25 + 30 + 10 + 10);
			String from = text(b, 32), to = text(b, 32);
			b.position(b.position() + 10 + 4);
			String subject = text(b, 120);
			b.position(b.position() + 4 + 21 + 4 + 20 + 20 + 5);
			int count = b.getInt();
			print("MMS SUBMIT seq=" + seqno + " service=" + service + " from=" + from + " to=" + to + " subject="
					+ subject + " attachments=" + count);
			for (int i = 0; i < count; i++) {
				b.getInt();
				int length = b.getInt();
				String file = text(b, 256);
				byte[] data = new byte[length];
				b.get(data);
				print("MMS attachment " + file + " length=" + length
						+ (file.endsWith(".smil") ? "\n" + new String(data, "GBK") : ""));
			}
			answer(0x80000006, seqno);
		}

		void wapSubmit(int seqno, ByteBuffer b) {
			b.position(8);
			String service = text(b, 8);
			b.getInt();
			int resend = b.getInt();
			String src = text(b, 21), dest = text(b, 32);
			int fmt = b.get();
			int urlLength = b.get() & 0xff;
			byte[] url = new byte[140];
			b.get(url);
			int msgLength = b.get() & 0xff;
			byte[] msg = new byte[140];
			b.get(msg);
			print("WAP PUSH seq=" + seqno + " service=" + service + " src=" + src + " dest=" + dest + " resend="
					+ resend + " url=" + decode(url, 0, Math.min(urlLength, 140), 0) + " text="
					+ decode(msg, 0, Math.min(msgLength, 140), fmt));
			answer(0x80000008, seqno);
		}
	}

	// ---------------------------------------------------------------- run alone

	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "src/main/resources/thirdparty.properties")) {
			p.load(in);
		}
		GatewayStub stub = new GatewayStub(p);
		stub.start();
		System.out.println("[gateway] listening on 127.0.0.1 ports " + p.getProperty("SERVER_PORT") + " (SMS), "
				+ p.getProperty("MMS_SERVER_PORT") + " (MMS), " + p.getProperty("WapPush_SERVER_PORT")
				+ " (WAP Push); type: sms|wap <from> <to> <text>  or  mms <from> <to> <subject> <file>...");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			String[] w = line.trim().split("\\s+", 4);
			try {
				if (w.length == 4 && (w[0].equals(SMS) || w[0].equals(WAP)))
					stub.deliverSms(w[0], w[1], w[2], w[3], 0);
				else if (w.length == 4 && w[0].equals(MMS)) {
					String[] rest = w[3].split("\\s+");
					File[] files = new File[rest.length - 1];
					for (int i = 1; i < rest.length; i++)
						files[i - 1] = new File(rest[i]);
					stub.deliverMms(w[1], w[2], rest[0], files);
				} else if (!line.trim().isEmpty())
					System.out.println("[gateway] ? sms|wap <from> <to> <text>  or  mms <from> <to> <subject> <file>...");
			} catch (IOException e) {
				System.out.println("[gateway] " + e);
			}
		}
		// standard input closed: keep serving until killed
		Thread.currentThread().join();
	}
}
