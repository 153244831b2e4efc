{"version": 2}
