// Stand-in for com.ralnoro.InitializeInterface of the maker's library, with only the members this project calls.
package com.ralnoro;

public interface InitializeInterface {
    void initialize();
}
