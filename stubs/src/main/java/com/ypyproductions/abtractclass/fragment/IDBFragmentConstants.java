// Replacement of the ypyproductions helper library (not served by any registry): constants interface, no members are used.
package com.ypyproductions.abtractclass.fragment;

public interface IDBFragmentConstants {
}
