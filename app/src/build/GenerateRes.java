/*
 * Reads every string element in document order, unescapes its text, and builds two outputs in one
 * pass that must agree: a resource file with one line per string, and Kotlin accessors that point
 * into it by offset and length. The offset is carried across the loop, so each accessor's position
 * depends on every line written before it. Nothing is written until all strings are read, and both
 * files are written at the end.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Build step: turns strings.xml into the Compose resources' strings.commonMain.cvr and writes the
 * Res accessors of package garvozo.composeapp.generated.resources (no Gradle plugin runs here).
 * Arguments: the strings.xml file and the output folder.
 */
public class GenerateRes {
    public static void main(String[] args) throws Exception {
        String pkg = "garvozo.composeapp.generated.resources";
        String cvrPath = "composeResources/" + pkg + "/values/strings.commonMain.cvr";
        File out = new File(args[1]);
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File(args[0])).getElementsByTagName("string");
        StringBuilder cvr = new StringBuilder();
        // The drawable accessor is fixed text; only the string accessors depend on the input.
        StringBuilder kt = new StringBuilder("@file:OptIn(InternalResourceApi::class)\n\npackage " + pkg
            + "\n\nimport org.jetbrains.compose.resources.DrawableResource\n"
            + "import org.jetbrains.compose.resources.InternalResourceApi\n"
            + "import org.jetbrains.compose.resources.ResourceItem\n"
            + "import org.jetbrains.compose.resources.StringResource\n\n"
            + "object Res {\n    object string\n    object drawable\n}\n\n"
            + "private const val CVR = \"" + cvrPath + "\"\n\n"
            + "private val app_icon_res = DrawableResource(\"drawable:app_icon\", setOf(ResourceItem(setOf(), "
            + "\"composeResources/" + pkg + "/drawable/app_icon.png\", -1, -1)))\n"
            + "val Res.drawable.app_icon: DrawableResource get() = app_icon_res\n");
        long offset = 0;
        for (int i = 0; i < strings.getLength(); i++) {
            Element e = (Element) strings.item(i);
            // The key is pasted into Kotlin twice, so it must be a valid identifier, and a
            // repeated key makes the generated file declare the same property twice.
            String key = e.getAttribute("name");
            String text = e.getTextContent().replace("\\'", "'").replace("\\\"", "\"").replace("\\n", "\n");
            // Base64 keeps newlines and the bar separator out of the line; key a with text hi
            // gives string|a|aGk=, 13 characters at offset 0.
            String line = "string|" + key + "|"
                + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
            kt.append("\nprivate val ").append(key).append("_res = StringResource(\"string:").append(key)
                .append("\", \"").append(key).append("\", setOf(ResourceItem(setOf(), CVR, ")
                .append(offset).append(", ").append(line.length()).append(")))\n")
                .append("val Res.string.").append(key).append(": StringResource get() = ").append(key).append("_res\n");
            cvr.append(line).append('\n');
            // The extra 1 is the newline, so the next line of that example starts at 14; character
            // counts equal byte positions while keys are ASCII, since Base64 output is.
            offset += line.length() + 1;
        }
        File cvrFile = new File(out, "resources/" + cvrPath);
        File ktFile = new File(out, "kotlin/" + pkg.replace('.', '/') + "/Res.kt");
        cvrFile.getParentFile().mkdirs();
        ktFile.getParentFile().mkdirs();
        // Files.writeString writes UTF-8 and replaces any earlier output.
        Files.writeString(cvrFile.toPath(), cvr.toString());
        Files.writeString(ktFile.toPath(), kt.toString());
    }
}
