/*
 * Drives the folder-tree endpoints through MockMvc after signing in with the user and password
 * that the static block puts in system properties. Each test posts to /sasexec/sessions and reads
 * the new session's id from the JSON reply. It then sends that id both in the URL and in the
 * RemoteSession-Id header, reusing one MockHttpSession so the login stays attached to later
 * requests. Folder paths go into the URL with every "/" replaced by "~ps~". The JSON replies are
 * trees whose children arrays the tests check for names, order and uris. The last test posts a
 * move operation and checks the file system directly.
 */
package com.ralnoro.ep.sascoder.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpSession;

/**
 * The folder tree's job: after sign-in the client lists a folder of the compute server (here the
 * stand-in's file system); "/" travels as "~ps~" in the path.
 */
class TreeControllerTest extends WebContextTestSupport {
    static {
        // Set when the class is loaded, before any request of this class runs; the user and
        // password parameters of every sign-in below must match this pair.
        System.setProperty("stub.iom.user", "studio");
        System.setProperty("stub.iom.password", "studio");
    }

    /**
     * One mock HTTP session per test instance, shared by the sign-in and the listing requests so
     * the server treats them as the same browser session.
     */
    private final MockHttpSession http = new MockHttpSession();

    /**
     * Signs in anew on each call, then fetches /sasexec/{id}/{path}; both requests must answer 200
     * or the test fails, and the sign-in sends an empty RemoteSession-Id because no session exists
     * yet.
     */
    private JsonNode tree(String path) throws Exception {
        String body = mvc.perform(post("/sasexec/sessions").session(http).header("RemoteSession-Id", "")
            .param("user", "studio").param("password", "studio")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        String id = new ObjectMapper().readTree(body).get("id").asText();
        return new ObjectMapper().readTree(mvc.perform(get("/sasexec/" + id + "/" + path).session(http).header("RemoteSession-Id", id))
            .andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
    }

    @Test
    void listsTheFilesOfAFolder(@TempDir Path folder) throws Exception {
        Files.write(folder.resolve("a.sas"), "data a; run;".getBytes());
        // The noChildren prefix is followed by the encoded folder path, e.g. /tmp/x becomes
        // ~ps~tmp~ps~x.
        JsonNode tree = tree("noChildren/" + folder.toString().replace("/", "~ps~"));
        // The uri comes back as the plain, decoded path, and the single file written above is the
        // only child.
        assertEquals(folder.toString(), tree.get("uri").asText());
        assertEquals(1, tree.get("children").size());
        assertEquals("a.sas", tree.get("children").get(0).get("name").asText());
    }

    /** Outside en_US the tree sorts with the locale's collator; folders still come before files */
    @Test
    void foldersComeFirstInOtherLocales(@TempDir Path folder) throws Exception {
        // A file named a and a folder named z: by name alone a would sort first, so finding z at
        // index 0 shows folders are put ahead of files.
        Files.write(folder.resolve("a.sas"), "data a; run;".getBytes());
        Files.createDirectory(folder.resolve("z"));
        // Same sign-in as tree() but with the extra locale parameter de_DE, which is why the
        // helper is not used here.
        String body = mvc.perform(post("/sasexec/sessions").session(http).header("RemoteSession-Id", "")
            .param("user", "studio").param("password", "studio").param("locale", "de_DE")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        String id = new ObjectMapper().readTree(body).get("id").asText();
        JsonNode tree = new ObjectMapper().readTree(mvc.perform(get("/sasexec/" + id + "/noChildren/" + folder.toString().replace("/", "~ps~"))
            .session(http).header("RemoteSession-Id", id)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
        assertEquals("z", tree.get("children").get(0).get("name").asText());
        assertEquals("a.sas", tree.get("children").get(1).get("name").asText());
    }

    /** The top items are named from the shared message bundle: the shortcuts item with the home folder, and the system root */
    @Test
    void topItemsAreNamed() throws Exception {
        // _root_ asks for the top level; the shortcuts item must be its first child and the system
        // root its second.
        JsonNode root = tree("_root_");
        assertEquals("Folder Shortcuts", root.get("children").get(0).get("name").asText());
        assertEquals("Files (Root)", root.get("children").get(1).get("name").asText());
        // A second sign-in lists the shortcuts item, whose first child is the home folder with the
        // JVM's user.home as its uri.
        JsonNode home = tree("_folderShortcutsRoot_").get("children").get(0);
        assertEquals("Home", home.get("name").asText());
        assertEquals(System.getProperty("user.home"), home.get("uri").asText());
    }

    /** Browsing for FTP with no FTP shortcuts defined still lists the system root */
    @Test
    void ftpBrowsingWithoutShortcutsListsTheRoot() throws Exception {
        String body = mvc.perform(post("/sasexec/sessions").session(http).header("RemoteSession-Id", "")
            .param("user", "studio").param("password", "studio")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        String id = new ObjectMapper().readTree(body).get("id").asText();
        // The browseRemoteDirectoriesTree header asks for the FTP view; with no FTP shortcuts the
        // root item is the first child.
        JsonNode root = new ObjectMapper().readTree(mvc.perform(get("/sasexec/" + id + "/_root_").session(http).header("RemoteSession-Id", id)
            .header("browseRemoteDirectoriesTree", "FTP")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
        // JSON pointer for the first child's name, which also yields an empty text instead of
        // failing if the node is missing.
        assertEquals("Files (Root)", root.at("/children/0/name").asText());
    }

    /** A member dragged out of a partitioned data set that is not text is read as bytes; the moved copy keeps those bytes */
    @Test
    void draggedBinaryMemberKeepsItsBytes(@TempDir Path folder) throws Exception {
        // Every byte value from 0 to 255, so any text decoding or re-encoding during the move
        // would alter some of them.
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        // The member file lies in a lib folder and is moved to a sibling target folder.
        Path member = Files.write(Files.createDirectory(folder.resolve("lib")).resolve("data.bin"), bytes);
        Path target = Files.createDirectory(folder.resolve("target"));
        String body = mvc.perform(post("/sasexec/sessions").session(http).header("RemoteSession-Id", "")
            .param("user", "studio").param("password", "studio")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        String id = new ObjectMapper().readTree(body).get("id").asText();
        // Every value, the flag included, is sent as a JSON string; isPDSMember true selects the
        // member handling this test is about.
        String child = new ObjectMapper().writeValueAsString(Map.of("operationName", "move", "isPDSMember", "true", "childURI", member.toString(),
            "oldParent", member.getParent().toString(), "newParent", target.toString(), "child", "data.bin"));
        mvc.perform(post("/sasexec/" + id).session(http).header("RemoteSession-Id", id).contentType("application/json").content(child))
            .andExpect(status().isOk());
        // Equal bytes at the target together with the source being gone show a move, not a copy.
        assertArrayEquals(bytes, Files.readAllBytes(target.resolve("data.bin")));
        assertFalse(Files.exists(member));
    }
}
