/*
 * Holds one station's configuration: identity text, streams grouped by platform key, logos,
 * website, colours, contact and languages. Only the "android" stream list is read. getStream
 * returns the entry at the current selection, and selectNextStream advances it, wrapping to the
 * first, so callers can step through alternatives in order. isValid requires a non-empty id, at
 * least one stream, every stream valid, and non-null name, website, logos and languages. The
 * selection is part of equals and hashCode, so a station stops equalling an otherwise identical
 * copy once it has advanced.
 */
package sg.vallavio.config.stations;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.vallavio.common.data.StreamFormat;
import sg.vallavio.config.Colours;
import sg.vallavio.config.Contact;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

public class Station implements Serializable, Identifiable, Validatable {
    private static final long serialVersionUID = -2834463818526410732L;

    /**
     * Index of the stream getStream() returns, advanced by selectNextStream; it takes part in
     * equals and hashCode.
     */
    private int selectedStream = 0;

    private String id;

    private String name;

    private String description;    

    private Map<String, List<Stream>> streams;

    private Image[] logos;

    private String website;

    private Colours colours;

    private Contact contact;

    private String[] languages;

    /**
     * Every field starts non-null and empty, so accessors need no null checks, but isValid reports
     * false until an id and streams are set.
     */
    public Station() {
        this.id = "";
        this.name = "";
        this.description = "";
        this.streams = new HashMap<>();
        this.logos = new Image[]{};
        this.website = "";
        this.colours = new Colours();
        this.contact = new Contact();
        this.languages = new String[]{};
    }

    /**
     * The given streams become the "android" list, the only one the rest of the class reads;
     * Arrays.asList keeps that list backed by the passed array.
     */
    public Station(String id, String name, String description, Stream[] streams, Image[] logos, String website, Colours colours, Contact contact, String[] languages) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.streams = new HashMap<>();
        this.streams.put("android", Arrays.asList(streams));
        this.logos = logos;
        this.website = website;
        this.colours = colours;
        this.contact = contact;
        this.languages = languages;
    }

    public Colours getColours() {
        return this.colours;
    }

    public String[] getLanguages() {
        return this.languages;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Streams are kept per platform; only the "android" list is used here
    private Stream[] getStreams() {
        // A new array is built from the list on each call, and a missing key yields an empty array
        // rather than null.
        return this.streams.containsKey("android")
                ? this.streams.get("android").toArray(new Stream[this.streams.get("android").size()])
                : new Stream[] {};
    }

    /**
     * Returns the stream at the selection index, which starts at the first; an empty list is
     * reported as an IllegalStateException rather than an index error.
     */
    public Stream getStream() {
        Stream[] streams = this.getStreams();

        if (streams.length == 0) {
            throw new IllegalStateException("getStream called on an object with no streams");
        }

        return streams[this.selectedStream];
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void selectNextStream() {
        // Example with three streams: the index goes 0, 1, 2, then wraps to 0. With no streams
        // next is 1, which is at least the length 0, so the index stays 0.
        int next = this.selectedStream + 1;

        this.selectedStream = next >= this.getStreams().length ? 0 : next;
    }

    public Contact getContact() {
        return this.contact;
    }

    public Image[] getLogos() {
        return this.logos;
    }

    @Override
    public boolean isValid() {
        boolean result = false;

        // The null check on the map comes before getStreams, which would otherwise dereference it;
        // the && chain stops at the first failed condition.
        if (this.getId() != null
                && !this.getId().equals("")
                && streams != null
                && getStreams().length != 0) {
            Stream[] streams = getStreams();

            for (Stream stream : streams) {
                if (!stream.isValid()) {
                    // The first invalid stream ends the check with false.
                    return result;
                }
            }

            // Description, colours and contact are not required for validity.
            if (name != null
                    && website != null
                    && logos != null
                    && languages != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Searches the android streams in order and returns the first whose format equals the one
     * given, or null when none does; the selection index is left unchanged.
     */
    public Stream getStream(StreamFormat format) {
        Stream[] streams = this.getStreams();
        for (Stream stream : streams) {
            if (stream.getFormat().equals(format)) {
                return stream;
            }
        }
        return null;
    }

    
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            Station station = (Station) o;

            // Compares the selection index first, then each field in turn. A null matches only a
            // null, arrays are compared element by element, and the stream map is compared entry
            // by entry.
            if (selectedStream == station.selectedStream) {
                if (id != null ? id.equals(station.id) : station.id == null) {
                    if (name != null ? name.equals(station.name) : station.name == null) {
                        if (description != null ? description.equals(station.description) : station.description == null) {
                            if (streams != null ? streams.equals(station.streams) : station.streams == null) {
                                if (Arrays.equals(logos, station.logos)) {
                                    if (website != null ? website.equals(station.website) : station.website == null) {
                                        if (colours != null ? colours.equals(station.colours) : station.colours == null) {
                                            if (contact != null ? contact.equals(station.contact) : station.contact == null) {
                                                result = Arrays.equals(languages, station.languages);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    @Override
    public int hashCode() {
        // Mixes the same ten fields that equals compares, multiplying by 31 before each, so equal
        // stations hash alike; arrays contribute by content.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (streams != null ? streams.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(logos);
        result = 31 * result + (website != null ? website.hashCode() : 0);
        result = 31 * result + (colours != null ? colours.hashCode() : 0);
        result = 31 * result + (contact != null ? contact.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(languages);
        result = 31 * result + selectedStream;
        return result;
    }

    
}
