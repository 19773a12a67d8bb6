/*
 * Checks the query that TrackRepository.byFilter builds by reading the URL off the call's request,
 * without sending it. Popular orders by views, latest by date, and any other type, null included,
 * passes its value on as a category.
 */
package com.alvalix.sounds.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvalix.sounds.AppTestBase;

import org.junit.Test;

import okhttp3.HttpUrl;

public class TrackRepositoryTest extends AppTestBase {
    @Test
    public void byFilterOrdersPopularAndLatestAndTreatsAnyOtherTypeAsCategory() {
        TrackRepository repository = new TrackRepository();
        // Page and per_page go through as given, and the value all adds no category parameter.
        HttpUrl popular = repository.byFilter(2, 20, "popular", "all").request().url();
        assertEquals("2", popular.queryParameter("page"));
        assertEquals("20", popular.queryParameter("per_page"));
        assertEquals("views", popular.queryParameter("orderby"));
        assertNull(popular.queryParameter("category"));

        HttpUrl latest = repository.byFilter(1, 20, "latest", "all").request().url();
        assertEquals("date", latest.queryParameter("orderby"));
        assertNull(latest.queryParameter("category"));

        // queryParameter decodes the non-ASCII slug back to the input, and a category still orders
        // by date.
        HttpUrl category = repository.byFilter(1, 20, "category", "صدای-طبیعت").request().url();
        assertEquals("صدای-طبیعت", category.queryParameter("category"));
        assertEquals("date", category.queryParameter("orderby"));
        assertEquals("7", repository.byFilter(1, 20, null, "7").request().url().queryParameter("category"));
    }
}
