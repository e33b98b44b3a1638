package org.selrovan.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundEditBookPacket;
import net.minecraft.server.network.Filterable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;

public class SaltyUtilsClient implements ClientModInitializer {

    public enum BookDataOverlayTypes {
        CASES, PUNCTUATION
    }

    private Set<String> globalDictionary = new HashSet<>();
    private Map<Character, Double> globalFrequencies = new HashMap<>();
    private boolean configLoaded = false;

    @Override
    public void onInitializeClient() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("salz-book-overlay")
                        .then(ClientCommands.argument("type", StringArgumentType.word())
                                .then(ClientCommands.argument("data", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            String typeInput = StringArgumentType.getString(context, "type");
                                            String dataInput = StringArgumentType.getString(context, "data");

                                            BookDataOverlayTypes type;
                                            try {
                                                type = BookDataOverlayTypes.valueOf(typeInput.toUpperCase());
                                            } catch (IllegalArgumentException e) {
                                                context.getSource().sendFeedback(Component.literal("Invalid type."));
                                                return 1;
                                            }

                                            overlayDataOverBook(type, dataInput);
                                            return 1;
                                        })
                                )
                        )
        ));

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("salz-book-investigate")
                        .executes(context -> {
                            investigateBook();
                            return 1;
                        })
        ));
    }

    public void overlayDataOverBook(BookDataOverlayTypes type, String data) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        ItemStack heldItem = player.getMainHandItem();

        if (!heldItem.has(DataComponents.WRITABLE_BOOK_CONTENT)) {
            player.sendSystemMessage(Component.literal("Can only overlay data to writeable books."));
            return;
        }
        WritableBookContent oldContent = heldItem.get(DataComponents.WRITABLE_BOOK_CONTENT);
        if (oldContent == null) {
            player.sendSystemMessage(Component.literal("Book has no content to overlay to."));
            return;
        }
        List<Filterable<String>> originalPages = new ArrayList<>(oldContent.pages());
        if (originalPages.isEmpty()) {
            player.sendSystemMessage(Component.literal("Book must not be empty."));
            return;
        }

        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        List<Boolean> bits = new ArrayList<>();
        for (byte b : bytes) {
            for (int i = 7; i >= 0; i--) {
                bits.add(((b >> i) & 1) == 1);
            }
        }

        List<String> modifiedRawPages = new ArrayList<>();
        int bitIndex = 0;

        if (type == BookDataOverlayTypes.CASES) {
            for (Filterable<String> page : originalPages) {
                String pageText = page.raw();
                StringBuilder newPageText = new StringBuilder();
                for (int i = 0; i < pageText.length(); i++) {
                    char c = pageText.charAt(i);
                    if (Character.isAlphabetic(c)) {
                        if (bitIndex < bits.size()) {
                            boolean bit = bits.get(bitIndex++);
                            c = bit ? Character.toUpperCase(c) : Character.toLowerCase(c);
                        } else {
                            c = RandomSource.create().nextBoolean() ? Character.toUpperCase(c) : Character.toLowerCase(c);
                        }
                    }
                    newPageText.append(c);
                }
                modifiedRawPages.add(newPageText.toString());
            }
        } else if (type == BookDataOverlayTypes.PUNCTUATION) {
            for (Filterable<String> page : originalPages) {
                // Commas already before a space are dropped, so that each space carries exactly its bit
                String pageText = page.raw().replaceAll(",+ ", " ");
                StringBuilder newPageText = new StringBuilder();
                for (int i = 0; i < pageText.length(); i++) {
                    char c = pageText.charAt(i);
                    if (c == ' ' && (bitIndex < bits.size() ? bits.get(bitIndex++) : RandomSource.create().nextBoolean())) {
                        newPageText.append(',');
                    }
                    newPageText.append(c);
                }
                modifiedRawPages.add(newPageText.toString());
            }
        }

        if (bitIndex < bits.size()) {
            player.sendSystemMessage(Component.literal("Message was too long to fit in the current book, it was truncated."));
        }

        List<Filterable<String>> newPages = new ArrayList<>();
        for (String rawPage : modifiedRawPages) {
            newPages.add(Filterable.passThrough(rawPage));
        }

        heldItem.set(DataComponents.WRITABLE_BOOK_CONTENT, new WritableBookContent(newPages));

        int activeSlot = player.getInventory().getSelectedSlot();
        player.connection.send(new ServerboundEditBookPacket(activeSlot, modifiedRawPages, Optional.empty()));
        player.sendSystemMessage(Component.literal("Applied data to book."));
    }

    public void investigateBook() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        ItemStack heldItem = player.getMainHandItem();

        if (!heldItem.has(DataComponents.WRITTEN_BOOK_CONTENT) && !heldItem.has(DataComponents.WRITABLE_BOOK_CONTENT)) {
            player.sendSystemMessage(Component.literal("Can only investigate books."));
            return;
        }

        List<Filterable<String>> pages;
        if (heldItem.has(DataComponents.WRITTEN_BOOK_CONTENT)) {
            WrittenBookContent content = heldItem.get(DataComponents.WRITTEN_BOOK_CONTENT);
            if (content == null) {
                player.sendSystemMessage(Component.literal("Book must not be empty."));
                return;
            }
            pages = new ArrayList<>();
            for (Filterable<Component> page : content.pages()) {
                pages.add(Filterable.passThrough(page.raw().getString()));
            }
        } else {
            WritableBookContent content = heldItem.get(DataComponents.WRITABLE_BOOK_CONTENT);
            if (content == null) {
                player.sendSystemMessage(Component.literal("Book must not be empty."));
                return;
            }
            pages = new ArrayList<>();
            for (Filterable<String> page : content.pages()) {
                pages.add(Filterable.passThrough(page.raw()));
            }
        }

        String wholeBookText = "";
        for (Filterable<String> page : pages) {
            wholeBookText += page.raw();
        }

        String[] strings = investigateStringForMessages(wholeBookText);
        for (String s : strings) {
            player.sendSystemMessage(Component.literal(s));
        }
    }

    private void loadConfigIfNeeded() {
        if (configLoaded) return;
        configLoaded = true;

        try {
            Path configDir = FabricLoader.getInstance().getConfigDir();

            // 1. Try to load dictionary from config
            Path dictFile = configDir.resolve("salz_dictionary.txt");
            if (Files.exists(dictFile)) {
                for (String line : Files.readAllLines(dictFile, StandardCharsets.UTF_8)) {
                    String word = line.trim().toLowerCase();
                    if (word.length() >= 2) {
                        globalDictionary.add(word);
                    }
                }
            } else {
                // Build a default dictionary and write it to the config file
                List<String> defaultDict = new ArrayList<>();
                // Load default dictionary from assets if available
                try (InputStream is = SaltyUtilsClient.class.getResourceAsStream("/assets/saltyutils/default_dict.json")) {
                    if (is != null) {
                        InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
                        JsonArray jsonArray = JsonParser.parseReader(reader).getAsJsonArray();
                        for (JsonElement el : jsonArray) {
                            String word = el.getAsString().toLowerCase();
                            defaultDict.add(word);
                            globalDictionary.add(word);
                        }
                    } else {
                        // Hardcoded fallback when the bundled dictionary is missing
                        String[] fallback = {"the", "and", "you", "that", "was", "for", "are", "with", "his", "they"};
                        defaultDict.addAll(Arrays.asList(fallback));
                        globalDictionary.addAll(defaultDict);
                        System.err.println("[SaltyUtils] Could not find default_dict.json in assets!");
                    }
                }
                Files.write(dictFile, defaultDict, StandardCharsets.UTF_8);
            }

            // 2. Set default character frequencies, then override them from config
            String defaultFreqStr = "etaoinshrdlcumwfgypbvkjxqz";
            for (int i = 0; i < defaultFreqStr.length(); i++) {
                globalFrequencies.put(defaultFreqStr.charAt(i), 12.0 - i * 0.4);
            }

            Path freqFile = configDir.resolve("salz_frequencies.txt");
            if (Files.exists(freqFile)) {
                for (String line : Files.readAllLines(freqFile, StandardCharsets.UTF_8)) {
                    String[] parts = line.split(":");
                    if (parts.length == 2) {
                        globalFrequencies.put(parts[0].toLowerCase().charAt(0), Double.parseDouble(parts[1]));
                    }
                }
            } else {
                List<String> defaultFreqLines = new ArrayList<>();
                for (Map.Entry<Character, Double> entry : globalFrequencies.entrySet()) {
                    defaultFreqLines.add(entry.getKey() + ":" + entry.getValue());
                }
                Files.write(freqFile, defaultFreqLines, StandardCharsets.UTF_8);
            }

        } catch (Exception e) {
            System.err.println("[SaltyUtils] Failed to load configuration files: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public String[] investigateStringForMessages(String string) {
        loadConfigIfNeeded();

        Set<String> localDict = new HashSet<>(globalDictionary);
        Map<Character, Double> localFreq = new HashMap<>(globalFrequencies);

        // 1. Extract hidden casing bits & dynamically update frequencies from the book itself
        int totalLetters = 0;
        Map<Character, Integer> letterCounts = new HashMap<>();

        // For dynamic dictionary, split string into words
        StringBuilder currentWord = new StringBuilder();

        List<Boolean> bits = new ArrayList<>();

        for (char c : string.toCharArray()) {
            if (Character.isAlphabetic(c)) {
                // Capture bits
                bits.add(Character.isUpperCase(c));

                // Track character frequency
                char lower = Character.toLowerCase(c);
                letterCounts.put(lower, letterCounts.getOrDefault(lower, 0) + 1);
                totalLetters++;

                // Build dynamic dictionary words
                currentWord.append(lower);
            } else {
                if (currentWord.length() >= 3) {
                    localDict.add(currentWord.toString());
                }
                currentWord.setLength(0);
            }
        }
        if (currentWord.length() >= 3) {
            localDict.add(currentWord.toString());
        }

        // Update local frequency profile (blend config frequencies with the book's own frequencies)
        if (totalLetters > 0) {
            for (Map.Entry<Character, Integer> entry : letterCounts.entrySet()) {
                double carrierFreq = (entry.getValue() * 100.0) / totalLetters;
                double newFreq = (localFreq.getOrDefault(entry.getKey(), 0.0) * 0.5) + (carrierFreq * 0.5);
                localFreq.put(entry.getKey(), newFreq);
            }
        }

        // We need at least 16 bits (2 bytes) to even look for cryptic messages
        if (bits.size() < 16) {
            return new String[0];
        }

        Set<String> plausibleMessages = new HashSet<>();

        // 2. Search different bit offsets (0 to 7 bits shift)
        int maxOffset = Math.min(8, bits.size() - 8);

        for (int bitOffset = 0; bitOffset < maxOffset; bitOffset++) {
            int numBytes = (bits.size() - bitOffset) / 8;
            byte[] rawBytes = new byte[numBytes];

            for (int i = 0; i < numBytes; i++) {
                int b = 0;
                for (int j = 0; j < 8; j++) {
                    if (bits.get(bitOffset + i * 8 + j)) {
                        b |= (1 << (7 - j));
                    }
                }
                rawBytes[i] = (byte) b;
            }

            // Key length guesses, up to 16 bytes or half the data length
            int maxKeyLen = Math.max(1, Math.min(16, numBytes / 2));
            for (int keyLen = 1; keyLen <= maxKeyLen; keyLen++) {
                byte[] guessedKey = new byte[keyLen];

                // 3. Statistically guess the XOR key byte for each alignment column
                for (int col = 0; col < keyLen; col++) {
                    int bestKeyByte = 0;
                    double bestScore = Double.NEGATIVE_INFINITY;

                    for (int guess = 0; guess < 256; guess++) {
                        double score = 0;
                        int validAscii = 0;
                        int totalInCol = 0;

                        for (int i = col; i < numBytes; i += keyLen) {
                            totalInCol++;
                            char c = (char) ((rawBytes[i] & 0xFF) ^ guess);

                            // Score printable letters based on standard/book frequency
                            if (c >= 'a' && c <= 'z') {
                                score += localFreq.getOrDefault(c, 0.0);
                            } else if (c >= 'A' && c <= 'Z') {
                                score += localFreq.getOrDefault(Character.toLowerCase(c), 0.0) * 0.8;
                            } else if (c == ' ') {
                                score += 15.0; // Space is very common in text
                            } else if (c >= '0' && c <= '9') {
                                score += 2.0;
                            } else if (".,!?'-".indexOf(c) >= 0) {
                                score += 1.0;
                            } else if (c < 32 || c > 126) {
                                score -= 25.0; // Severe penalty for non-printable control characters
                            }

                            if (c >= 32 && c <= 126) {
                                validAscii++;
                            }
                        }

                        // If most characters in this column aren't printable text, heavily penalize
                        if (totalInCol > 0 && ((double) validAscii / totalInCol) < 0.4) {
                            score -= 1000.0;
                        }

                        if (score > bestScore) {
                            bestScore = score;
                            bestKeyByte = guess;
                        }
                    }
                    guessedKey[col] = (byte) bestKeyByte;
                }

                // Apply the guessed key to decrypt
                byte[] decrypted = new byte[numBytes];
                for (int i = 0; i < numBytes; i++) {
                    decrypted[i] = (byte) (rawBytes[i] ^ guessedKey[i % keyLen]);
                }

                // 4. Extract valid text chunks from decrypted output
                extractAndEvaluateChunks(decrypted, plausibleMessages, localDict);
            }
        }

        return plausibleMessages.toArray(new String[0]);
    }

    private void extractAndEvaluateChunks(byte[] data, Set<String> results, Set<String> dictionary) {
        String fullString = new String(data, StandardCharsets.UTF_8);

        StringBuilder chunk = new StringBuilder();
        for (char c : fullString.toCharArray()) {
            // Include common printable characters plus some spaces/newlines
            if ((c >= 32 && c <= 126) || c == '\n' || c == '\r' || c == '\t') {
                chunk.append(c);
            } else {
                if (chunk.length() >= 8) {
                    evaluatePlausibility(chunk.toString(), results, dictionary);
                }
                chunk.setLength(0);
            }
        }

        if (chunk.length() >= 8) {
            evaluatePlausibility(chunk.toString(), results, dictionary);
        }
    }

    private void evaluatePlausibility(String text, Set<String> results, Set<String> dictionary) {
        text = text.trim();
        if (text.length() < 8) return;

        int letters = 0;
        int spaces = 0;
        int vowels = 0;

        for (char c : text.toCharArray()) {
            if (Character.isAlphabetic(c)) {
                letters++;
                if ("aeiouyAEIOUY".indexOf(c) >= 0) {
                    vowels++;
                }
            }
            if (c == ' ') {
                spaces++;
            }
        }

        if (letters < text.length() * 0.4) {
            return; // Mostly decoy characters or symbols
        }

        double vowelRatio = (double) vowels / Math.max(1, letters);
        boolean hasNaturalVowels = vowelRatio >= 0.15 && vowelRatio <= 0.6;

        int dictWords = 0;
        String lowerText = text.toLowerCase();
        String[] tokens = lowerText.split("[^a-z0-9]+");
        for (String token : tokens) {
            if (token.length() >= 2 && dictionary.contains(token)) {
                dictWords++;
            }
        }

        // If we match multiple dictionary words, OR one dictionary word with realistic vowels and spaces, we consider it a message
        if (dictWords >= 2 || (hasNaturalVowels && spaces >= 1 && dictWords >= 1)) {
            results.add(trimRandomGarbage(text));
        }
    }

    private String trimRandomGarbage(String text) {
        int end = text.length() - 1;
        while (end >= 0 && !Character.isLetterOrDigit(text.charAt(end)) && ".!?\"')>]}".indexOf(text.charAt(end)) == -1) {
            end--;
        }

        int start = 0;
        while (start <= end && !Character.isLetterOrDigit(text.charAt(start)) && "(\"'<[{".indexOf(text.charAt(start)) == -1) {
            start++;
        }

        if (start <= end) {
            return text.substring(start, end + 1);
        }
        return text;
    }
}
