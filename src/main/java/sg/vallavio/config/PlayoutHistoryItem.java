/*
 * Records one song together with the local time it was played, as one entry of a playout history.
 * Two entries are equal only when both the song and the played time are equal, and hashCode
 * combines the same two fields.
 */
package sg.vallavio.config;

import org.joda.time.LocalDateTime;

import sg.vallavio.common.data.Song;

public class PlayoutHistoryItem implements Validatable
{
    private Song song;
    private LocalDateTime playedtime;

    public PlayoutHistoryItem(Song song, LocalDateTime playedtime)
    {
        this.song = song;
        this.playedtime = playedtime;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;

        if (this == o)
        {
            result = true;
        } else if (o != null && getClass() == o.getClass())
        {
            final PlayoutHistoryItem item = (PlayoutHistoryItem) o;

            if (this.song.equals(item.song))
            {
                result = this.playedtime.equals(item.playedtime);
            }
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        int result;
        result = song.hashCode();
        result = 31 * result + playedtime.hashCode();
        return result;
    }

    @Override
    public boolean isValid()
    {
        // Valid only with a non-null song that itself reports valid and a non-null played time.
        return this.song != null && this.song.isValid() && this.playedtime != null;
    }

    public Song getSong()
    {
        return song;
    }
}
