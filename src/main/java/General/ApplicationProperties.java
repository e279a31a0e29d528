package General;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Application properties kept in a disk file.
 */
public class ApplicationProperties extends Properties {

  private final String fileName;
  private final String title;

  /**
   * @param fileName the path of the properties file
   * @param title the header comment written to the file
   */
  public ApplicationProperties(String fileName, String title) {
    this.fileName = fileName;
    this.title = title;
  }

  /**
   * Reads the file; a missing file leaves the properties empty.
   */
  public void load() {
    try (InputStream in = new FileInputStream(fileName)) {
      load(in);
    }
    catch (FileNotFoundException e) {
      // nothing stored yet
    }
    catch (IOException e) {
      Util.showWarn("Can't read " + fileName + ": " + e.getMessage());
    }
  }

  /**
   * Stores the properties to the file.
   */
  public void save() {
    try (OutputStream out = new FileOutputStream(fileName)) {
      store(out, title);
    }
    catch (IOException e) {
      Util.showWarn("Can't write " + fileName + ": " + e.getMessage());
    }
  }
}
