package com.zaltarel.blue.view.convenientbanner;

/**
 * Makes one page holder for each page of a ConvenientBanner.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
