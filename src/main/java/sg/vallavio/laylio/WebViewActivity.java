/*
 * Full-screen page that loads the url from the starting intent's "selected_item" extra into a
 * WebView and shows the same text in a bar above it. Tapping the close button finishes the
 * activity. setupViews has to run before setupListeners, because it looks up the close button the
 * listener is attached to.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import sg.vallavio.FragmentActivityWithSubscriptions;

public class WebViewActivity extends FragmentActivityWithSubscriptions {

    private TextView urlBar;
    private WebView webPage;
    private ImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        Intent startingIntent = getIntent();
        String urlToLoadString = startingIntent.getStringExtra("selected_item");

        setupViews(urlToLoadString);
        setupListeners();
    }

    private void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupViews(String urlToLoadString) {
        closeButton = (ImageButton) findViewById(R.id.feed_web_close_button);
        urlBar = (TextView) findViewById(R.id.feed_web_url);
        webPage = (WebView) findViewById(R.id.feed_web_page);

        // The bar shows the string exactly as received, whether or not the page loads.
        urlBar.setText(urlToLoadString);
        webPage.loadUrl(urlToLoadString);
    }

    /**
     * Both lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
    }

}
