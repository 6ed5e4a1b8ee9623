package com.ralmevel.cloud.utils;

import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.query.Query;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules the managers and screens rest on: replies reach the completion of their own request once,
 * grouped EPG tasks report when the last one ends, history pages show each asset once.
 */
public class CoreUtilsTest {

    @Test
    public void completionStorageCompletesOwnQueryOnceAndIgnoresUnknown() {
        CompletionBlockStorage storage = new CompletionBlockStorage();
        final List<String> calls = new ArrayList<>();
        // Two requests equal by value: a reply must still reach only the one it answers.
        Query a = new Query.QueryBuilder().id(4101).build();
        Query b = new Query.QueryBuilder().id(4101).build();
        storage.add(a, new CompletionBlockStorage.Completion() {
            @Override
            public void onMessage(NotificationMessage msg) {
                calls.add("a");
            }
        });
        storage.add(b, new CompletionBlockStorage.Completion() {
            @Override
            public void onMessage(NotificationMessage msg) {
                calls.add("b");
            }
        });

        assertFalse(storage.tryToComplete(new NotificationMessage(new Query.QueryBuilder().id(1).build())));
        assertTrue(storage.tryToComplete(new NotificationMessage(b)));
        assertFalse(storage.tryToComplete(new NotificationMessage(b)));
        assertEquals(Arrays.asList("b"), calls);
    }

    @Test
    public void dispatchGroupFiresOnceOnLastLeave() {
        DispatchGroup group = new DispatchGroup();
        final int[] fired = {0};
        group.setListener(new DispatchGroup.Listener() {
            @Override
            public void onCompleted(DispatchGroup g) {
                fired[0]++;
            }
        });
        group.enter();
        group.enter();
        group.leave();
        assertEquals(0, fired[0]);
        group.leave();
        assertEquals(1, fired[0]);
    }

    @Test
    public void newUniqItemsKeepsOrderAndSkipsShownAndRepeated() {
        List<Long> out = new ArrayList<>();
        CollectionMapperUtils.newUniqItems(new HashSet<>(Arrays.asList(2L)), Arrays.asList(5L, 2L, 3L, 5L, 1L), out);
        assertEquals(Arrays.asList(5L, 3L, 1L), out);
    }

    @Test
    public void filterKeepsAcceptedAndPassesNulls() {
        CollectionMapperUtils.Filter<Long> even = new CollectionMapperUtils.Filter<Long>() {
            @Override
            public boolean filter(Long value) {
                return value % 2 == 0;
            }
        };
        assertEquals(Arrays.asList(2L, 4L), CollectionMapperUtils.filter(Arrays.asList(1L, 2L, 3L, 4L), even));
        assertEquals(Arrays.asList(1L, 2L), CollectionMapperUtils.filter(Arrays.asList(1L, 2L), null));
        assertNull(CollectionMapperUtils.filter(null, even));
    }
}
