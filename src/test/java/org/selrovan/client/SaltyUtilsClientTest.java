package org.selrovan.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import example.SaltyUtilsExample;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.network.Filterable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SaltyUtilsClientTest {
    private static final List<String> BOOK = List.of(
            "Once upon a time, in a land far away, there lived a king,",
            "who had, as kings do, three clever daughters and one dog.");
    private static final Path CONFIG = Path.of("config");

    @BeforeEach
    void emptyConfig() throws Exception {
        Files.deleteIfExists(CONFIG.resolve("salz_dictionary.txt"));
        Files.deleteIfExists(CONFIG.resolve("salz_frequencies.txt"));
    }

    /** Starts the mod holding a book of these pages (null: an empty hand), types the command and returns what it printed. */
    private static List<String> type(List<String> pages, boolean written, String command) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            SaltyUtilsExample.type(SaltyUtilsExample.start(pages, written), command);
        } finally {
            System.setOut(console);
        }
        return out.toString(StandardCharsets.UTF_8).lines().toList();
    }

    private static List<String> heldPages() {
        return Minecraft.getInstance().player.getMainHandItem().get(DataComponents.WRITABLE_BOOK_CONTENT).pages().stream().map(Filterable::raw).toList();
    }

    private static String bits(String data) {
        StringBuilder bits = new StringBuilder();
        for (byte b : data.getBytes(StandardCharsets.UTF_8)) {
            bits.append(String.format("%8s", Integer.toBinaryString(b & 0xff)).replace(' ', '0'));
        }
        return bits.toString();
    }

    /** A book and quill with exactly as many letters as the message has bits, their casing set by the overlay. */
    private static List<String> bookHiding(String message) throws Exception {
        String page = "abcd ".repeat(message.length());
        type(List.of(page, page), false, "/salz-book-overlay cases " + message);
        return heldPages();
    }

    @Test
    void overlayCasesCarriesTheBitsInLetterCaseAcrossPages() throws Exception {
        List<String> chat = type(BOOK, false, "/salz-book-overlay cases Hidden");
        List<String> pages = heldPages();
        StringBuilder casing = new StringBuilder();
        String.join("", pages).chars().filter(Character::isAlphabetic).forEach(c -> casing.append(Character.isUpperCase(c) ? '1' : '0'));
        assertEquals(bits("Hidden"), casing.substring(0, 48));
        assertEquals(String.join("", BOOK).toLowerCase(), String.join("", pages).toLowerCase());
        assertEquals(List.of("[server] book edit in slot 0, pages " + pages, "Applied data to book."), chat);
    }

    @Test
    void overlayReportsWhatItCannotDo() throws Exception {
        assertEquals(List.of("Invalid type."), type(BOOK, false, "/salz-book-overlay italics Hi"));
        assertEquals(List.of("Can only overlay data to writeable books."), type(BOOK, true, "/salz-book-overlay cases Hi"));
        assertEquals(List.of("Book must not be empty."), type(List.of(), false, "/salz-book-overlay cases Hi"));
        assertEquals("Message was too long to fit in the current book, it was truncated.", type(BOOK, false, "/salz-book-overlay cases " + "x".repeat(11)).get(0));
    }

    @Test
    void overlayPunctuationCarriesTheBitsInCommasBeforeSpaces() throws Exception {
        List<String> chat = type(BOOK, false, "/salz-book-overlay punctuation Hi");
        List<String> pages = heldPages();
        StringBuilder commas = new StringBuilder();
        for (String page : pages) {
            for (int i = 1; i < page.length(); i++) {
                if (page.charAt(i) == ' ') {
                    commas.append(page.charAt(i - 1) == ',' ? '1' : '0');
                }
            }
        }
        assertEquals(bits("Hi"), commas.substring(0, 16));
        assertEquals(String.join("", BOOK).replace(",", ""), String.join("", pages).replace(",", ""));
        assertTrue(chat.contains("[server] book edit in slot 0, pages " + pages));
    }

    @Test
    void investigateFindsTheMessageInABookAndQuillAndInASignedBook() throws Exception {
        List<String> pages = bookHiding("meet me at the gate");
        assertTrue(type(pages, false, "/salz-book-investigate").contains("meet me at the gate"));
        assertTrue(type(pages, true, "/salz-book-investigate").contains("meet me at the gate"));

        // The same message under a one-byte key of 0x80 or above (0xA5), in the casing of a signed book
        String plain = bits("meet me at the gate"), key = "10100101";
        StringBuilder casing = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            boolean bit = plain.charAt(i) != key.charAt(i % 8);
            casing.append(bit ? "ABCD".charAt(i % 4) : "abcd".charAt(i % 4)).append(i % 4 == 3 ? " " : "");
        }
        assertTrue(type(List.of(casing.toString()), true, "/salz-book-investigate").contains("meet me at the gate"));
    }

    @Test
    void firstInvestigationWritesTheBundledDictionaryAndDefaultFrequencies() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream console = System.err;
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            type(BOOK, false, "/salz-book-investigate");
        } finally {
            System.setErr(console);
        }
        assertEquals("", err.toString(StandardCharsets.UTF_8));
        try (Reader reader = new InputStreamReader(SaltyUtilsClient.class.getResourceAsStream("/assets/saltyutils/default_dict.json"), StandardCharsets.UTF_8)) {
            List<String> bundled = JsonParser.parseReader(reader).getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList();
            assertEquals(bundled, Files.readAllLines(CONFIG.resolve("salz_dictionary.txt")));
        }
        List<String> frequencies = Files.readAllLines(CONFIG.resolve("salz_frequencies.txt"));
        assertEquals(26, frequencies.size());
        assertTrue(frequencies.containsAll(List.of("e:12.0", "z:2.0")));
    }

    @Test
    void investigationScoresWithTheUsersDictionary() throws Exception {
        Files.createDirectories(CONFIG);
        Files.write(CONFIG.resolve("salz_dictionary.txt"), List.of("seaside"));
        assertTrue(type(bookHiding("seaside rotation"), false, "/salz-book-investigate").contains("seaside rotation"));
    }
}
