package searchstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the image search and trending server that search_url and trending_url name. It
 * serves the images of one folder, whose file names give their keywords:
 * /search?q=...&size=...&shape=...&color=... answers a JSON array of the images whose names hold
 * every word of q, filtered by pixel size, aspect and all-grey pixels computed from each image
 * (style, people and filter are accepted and not judged); /trending answers keywords one a line,
 * most searched first; /images/NAME serves a file.
 * Alone: java stubs/search/searchstub/SearchServer.java [port] [folder]
 */
public class SearchServer {

	static class Image {
		String name;
		List<String> words;
		int width;
		int height;
		boolean grey = true;
	}

	private final File folder;
	private final List<Image> images = new ArrayList<Image>();
	// word -> times searched; the image names' words start at 0
	private final Map<String, Integer> searchedWords = new TreeMap<String, Integer>();
	private final HttpServer server;

	public SearchServer(int port, File folder) throws IOException {
		this.folder = folder;
		for (File file : folder.listFiles()) {
			BufferedImage picture = ImageIO.read(file);
			if (picture == null) continue;
			Image image = new Image();
			image.name = file.getName();
			image.words = words(image.name.replaceAll("\\.\\w+$", ""));
			image.width = picture.getWidth();
			image.height = picture.getHeight();
			for (int y = 0; y < image.height && image.grey; y++) {
				for (int x = 0; x < image.width && image.grey; x++) {
					int rgb = picture.getRGB(x, y);
					image.grey = ((rgb >> 16) & 0xff) == ((rgb >> 8) & 0xff) && ((rgb >> 8) & 0xff) == (rgb & 0xff);
				}
			}
			images.add(image);
			for (String word : image.words) searchedWords.put(word, 0);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/search", this::search);
		server.createContext("/trending", this::trending);
		server.createContext("/images/", this::image);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
			if (word.length() > 0) words.add(word);
		}
		return words;
	}

	private void search(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String parameter : (query == null ? "" : query).split("&")) {
			String[] parts = parameter.split("=", 2);
			parameters.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		List<String> asked = words(parameters.getOrDefault("q", ""));
		for (String word : asked) searchedWords.merge(word, 1, Integer::sum);

		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
		StringBuilder json = new StringBuilder();
		for (Image image : images) {
			if (asked.isEmpty() || !image.words.containsAll(asked) || !fits(image, parameters)) continue;
			String url = base + image.name;
			json.append(json.length() == 0 ? "" : ",").append(String.format(
					"{\"thumbnail\":\"%s\",\"image\":\"%s\",\"page\":\"%s\",\"w\":%d,\"h\":%d,\"ow\":%d,\"oh\":%d}",
					url, url, url, image.width, image.height, image.width, image.height));
		}
		send(exchange, "application/json", ("[" + json + "]").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sizes go by the longest side: small under 400, medium under 800, large from 800; a wallpaper
	 * is at least 1024 by 768. Square is within a tenth of 1:1.
	 */
	static boolean fits(Image image, Map<String, String> parameters) {
		int longest = Math.max(image.width, image.height);
		int shortest = Math.min(image.width, image.height);
		double aspect = (double) image.width / image.height;
		switch (parameters.getOrDefault("size", "")) {
			case "imagesize-small": if (longest >= 400) return false; break;
			case "imagesize-medium": if (longest < 400 || longest >= 800) return false; break;
			case "imagesize-large": if (longest < 800) return false; break;
			case "imagesize-wallpaper": if (longest < 1024 || shortest < 768) return false; break;
		}
		switch (parameters.getOrDefault("shape", "")) {
			case "aspect-square": if (aspect < 0.9 || aspect > 1.1) return false; break;
			case "aspect-wide": if (aspect <= 1.1) return false; break;
			case "aspect-tall": if (aspect >= 0.9) return false; break;
		}
		switch (parameters.getOrDefault("color", "")) {
			case "color-bw": if (!image.grey) return false; break;
			case "color-color": if (image.grey) return false; break;
		}
		return true;
	}

	private void trending(HttpExchange exchange) throws IOException {
		List<String> keywords = new ArrayList<String>(searchedWords.keySet());
		keywords.sort((a, b) -> searchedWords.get(b) - searchedWords.get(a));
		send(exchange, "text/plain; charset=utf-8", String.join("\n", keywords).getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, new File(path).getName());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, "image/" + path.replaceAll(".*\\.", ""), Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		new SearchServer(port, new File(args.length > 1 ? args[1] : "stubs/search/images"));
		System.out.println("Serving on http://localhost:" + port + "/");
	}
}
