package standin;

// Stand-in for the maker's download host: the package list (database.lst), the package files
// (<code>.dat, a data package or a GEMF map package) and the promo banners
// (login-promo-<lang>.jpg, payment-promo-<lang>.jpg). The packages are built here, once, from
// stubs/data/packages.txt and stubs/data/airports.txt: the data package in the layout aptFuncs
// and renronexMain.dataRead read (com.renronex.BinaryFile's format), the map package as a GEMF
// archive of one-colour placeholder tiles over the airports' area.

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Packages {

	/** Built package files by code. */
	private static Map<String, byte[]> files = null;
	private static String list = null;
	private static final Map<String, byte[]> banners = new HashMap<String, byte[]>();

	static void register() {
		StandIn.routes.put("database.lst", r -> StandIn.text(list()));
		StandIn.routes.put("*.dat", r -> files().get(r.name.substring(0, r.name.length() - 4)));
		StandIn.routes.put("login-promo-*.jpg", r -> banner("login", new Color(0x1F, 0x4E, 0x8C)));
		StandIn.routes.put("payment-promo-*.jpg", r -> banner("payment", new Color(0x2E, 0x7D, 0x32)));
	}

	/** Records code,version+10000,type,title,size,description joined by ';'. */
	public static synchronized String list() throws IOException {
		if (list == null) {
			StringBuilder s = new StringBuilder();
			// packages.txt: code;version;type (0 data, 1 map);title;description
			for (String[] f : StandIn.readData("packages.txt")) {
				s.append(s.length() > 0 ? ";" : "").append(f[0]).append(',').append(10000 + Integer.parseInt(f[1])).append(',').append(f[2]).append(',')
					.append(f[3]).append(',').append(files().get(f[0]).length).append(',').append(f[4]);
			}
			list = s.toString();
		}
		return list;
	}

	public static synchronized Map<String, byte[]> files() throws IOException {
		if (files == null) {
			Map<String, byte[]> m = new HashMap<String, byte[]>();
			List<Airport> apts = airports();
			for (String[] f : StandIn.readData("packages.txt"))
				m.put(f[0], f[2].equals("0") ? dataPackage(f[0], apts) : mapPackage(apts));
			files = m;
		}
		return files;
	}

	static synchronized byte[] banner(String kind, Color c) throws IOException {
		if (!banners.containsKey(kind))
			banners.put(kind, image(480, 160, c, "jpg"));
		return banners.get(kind);
	}

	/** A plain one-colour image, "png" or "jpg". */
	static byte[] image(int w, int h, Color c, String format) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	// ***** Airports (stubs/data/airports.txt) *****

	static class Airport {
		String id, name;
		double lat, lon;
		boolean isAirport, hasMetar, images;
		int alt, fuel;
		List<String[]> rwy = new ArrayList<String[]>(), freq = new ArrayList<String[]>();
	}

	static List<Airport> airports() {
		List<Airport> iRet = new ArrayList<Airport>();
		for (String[] f : StandIn.readData("airports.txt")) {
			if (f[0].equals("RWY"))
				iRet.get(iRet.size() - 1).rwy.add(f);
			else if (f[0].equals("FRQ"))
				iRet.get(iRet.size() - 1).freq.add(f);
			else {
				Airport a = new Airport();
				a.id = f[0];
				a.name = f[1];
				a.lat = Double.parseDouble(f[2]);
				a.lon = Double.parseDouble(f[3]);
				a.isAirport = f[4].equals("A");
				a.hasMetar = f[5].equals("1");
				a.alt = Integer.parseInt(f[6]);
				a.fuel = Integer.parseInt(f[7]);
				a.images = f[8].equals("1");
				iRet.add(a);
			}
		}
		return iRet;
	}

	// ***** Data package *****

	/** Little-endian writer in BinaryFile's format. */
	static class LE extends ByteArrayOutputStream {
		void b(int v) {
			write(v & 0xff);
		}

		void w(int v) {
			b(v);
			b(v >> 8);
		}

		void d(long v) {
			w((int) v);
			w((int) (v >> 16));
		}

		/** 7 bits a byte, low group first, high bit on all but the last. */
		void vb(long v) {
			while (v >= 0x80) {
				b((int) (v & 0x7f) | 0x80);
				v >>>= 7;
			}
			b((int) v);
		}

		void fixed(String s, int n) {
			byte[] c = s.getBytes(StandardCharsets.ISO_8859_1);
			for (int i = 0; i < n; i++)
				b(i < c.length ? c[i] : 0);
		}

		void lps(String s) {
			vb(s.length());
			fixed(s, s.length());
		}
	}

	/** Runway designator ("17R/35L", "15/33", "H1") in genericFuncs.DecodeRWY's bits. */
	static int rwyDesign(String d) {
		if (d.startsWith("H"))
			return 0x6000 | Integer.parseInt(d.substring(1));
		String end = d.split("/")[0];
		int n = Integer.parseInt(end.replaceAll("[^0-9]", ""));
		int suffix = end.endsWith("C") ? 1 : end.endsWith("L") ? 2 : end.endsWith("R") ? 3 : 0;
		return (suffix << 12) | n;
	}

	/**
	 * Bytes 0-56 a free title, 57 VBLong aptPos (64). At aptPos: DWord count, 12-byte slots
	 * (4-char id, VBLong record offset, zero padding) sorted by id, then the images, then the
	 * records. Every offset after aptPos is relative to aptPos.
	 */
	static byte[] dataPackage(String code, List<Airport> apts) throws IOException {
		final int aptPos = 64;
		apts = new ArrayList<Airport>(apts);
		Collections.sort(apts, (a, b) -> a.id.compareTo(b.id));
		int base = 4 + 12 * apts.size();
		// images: photo, ADC and VAC of each airport that has them
		LE img = new LE();
		Map<String, long[]> imgPos = new HashMap<String, long[]>();
		for (Airport a : apts) {
			if (!a.images)
				continue;
			long[] p = new long[6];
			Color[] colors = { new Color(0x80, 0x9C, 0xB8), new Color(0xF2, 0xE6, 0xA6), new Color(0xB8, 0xDC, 0xF0) };
			for (int i = 0; i < 3; i++) {
				byte[] png = i == 0 ? image(320, 240, colors[i], "png") : image(300, 420, colors[i], "png");
				p[i * 2] = base + img.size();
				p[i * 2 + 1] = png.length;
				img.write(png);
			}
			imgPos.put(a.id, p);
		}
		// records
		LE rec = new LE();
		long[] recOfs = new long[apts.size()];
		for (int n = 0; n < apts.size(); n++) {
			Airport a = apts.get(n);
			recOfs[n] = base + img.size() + rec.size();
			rec.lps(a.name);
			rec.d(Math.round(a.lat * 180000));
			rec.d(Math.round(a.lon * 180000));
			rec.b(a.isAirport ? 1 : 0);
			rec.b(a.hasMetar ? 1 : 0);
			rec.d(a.alt);
			rec.b(a.fuel);
			rec.d(a.rwy.size());
			for (String[] f : a.rwy) {
				rec.w(rwyDesign(f[1]));
				rec.w(Integer.parseInt(f[2]));
				rec.w(Integer.parseInt(f[3]));
				rec.lps(f[4]);
			}
			rec.d(a.freq.size());
			for (String[] f : a.freq) {
				rec.d(Math.round(Double.parseDouble(f[1]) * 1000));
				rec.lps(f[2]);
				rec.lps(f[3]);
			}
			long[] p = imgPos.containsKey(a.id) ? imgPos.get(a.id) : new long[6];
			for (long v : p)
				rec.vb(v);
		}
		LE out = new LE();
		out.fixed("RENRONEX STAND-IN DATA PACKAGE " + code, 57);
		out.vb(aptPos);
		while (out.size() < aptPos)
			out.b(0);
		out.d(apts.size());
		for (int n = 0; n < apts.size(); n++) {
			int start = out.size();
			out.fixed(apts.get(n).id, 4);
			out.vb(recOfs[n]);
			while (out.size() < start + 12)
				out.b(0);
		}
		img.writeTo(out);
		rec.writeTo(out);
		return out.toByteArray();
	}

	// ***** Map package (GEMF) *****

	static int tileX(double lon, int z) {
		return (int) Math.floor((lon + 180) / 360 * (1 << z));
	}

	static int tileY(double lat, int z) {
		double r = Math.toRadians(lat);
		return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
	}

	/**
	 * GEMF (big-endian): version 4, tile size 256, sources (0 MainMaps, zoom 7-11; 1 Extended,
	 * 12-16), ranges (zoom, x min/max, y min/max, source, offset of its index), each range's
	 * index (x outer, y inner: U64 offset, U32 length), then the one placeholder tile every index
	 * entry points to. Area: the airports' box plus 0.05 degree.
	 */
	static byte[] mapPackage(List<Airport> apts) throws IOException {
		double latMin = 90, latMax = -90, lonMin = 180, lonMax = -180;
		for (Airport a : apts) {
			latMin = Math.min(latMin, a.lat - 0.05);
			latMax = Math.max(latMax, a.lat + 0.05);
			lonMin = Math.min(lonMin, a.lon - 0.05);
			lonMax = Math.max(lonMax, a.lon + 0.05);
		}
		byte[] tile = image(256, 256, new Color(0xD8, 0xEB, 0xC4), "png");
		String[] sources = { "MainMaps", "Extended" };
		List<int[]> ranges = new ArrayList<int[]>();
		for (int z = 7; z <= 16; z++)
			ranges.add(new int[] { z, tileX(lonMin, z), tileX(lonMax, z), tileY(latMax, z), tileY(latMin, z), z <= 11 ? 0 : 1 });
		long head = 4 + 4 + 4 + 4 + 32 * ranges.size();
		for (String s : sources)
			head += 8 + s.length();
		long tiles = 0;
		for (int[] g : ranges)
			tiles += (long) (g[2] - g[1] + 1) * (g[4] - g[3] + 1);
		long tilePos = head + tiles * 12;

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeInt(4);
		out.writeInt(256);
		out.writeInt(sources.length);
		for (int i = 0; i < sources.length; i++) {
			out.writeInt(i);
			out.writeInt(sources[i].length());
			out.writeBytes(sources[i]);
		}
		out.writeInt(ranges.size());
		long index = head;
		for (int[] g : ranges) {
			for (int i = 0; i < 6; i++)
				out.writeInt(g[i]);
			out.writeLong(index);
			index += (long) (g[2] - g[1] + 1) * (g[4] - g[3] + 1) * 12;
		}
		for (int[] g : ranges)
			for (int x = g[1]; x <= g[2]; x++)
				for (int y = g[3]; y <= g[4]; y++) {
					out.writeLong(tilePos);
					out.writeInt(tile.length);
				}
		out.write(tile);
		out.flush();
		return buf.toByteArray();
	}
}
